/*
 * Lets the user classify a foul with one click. Three push buttons each set a kind on a single
 * foul action, created once in the constructor, and hand that same object to the registered
 * listener. Shooting and NonShooting share the top row, and Offensive spans the full width under
 * them. The buttons are built first and the base class initGUI runs last, so it can apply the
 * FormLayout and pack the panel around them.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFoulAction.TFoulKind;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FoulPanel extends ParameterPanel {
    /**
     * Created once per panel. Every click rewrites its kind and passes this same instance, so a
     * listener that keeps a reference sees the changes made by later clicks.
     */
    private TFoulAction action;

    public FoulPanel(Composite parent, GenericWindow parentWindow, TGame game) {
        super(parent, parentWindow, game);
        action = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
    }

    @Override
    public void initGUI() {
        final Button Shooting = new Button(panel, SWT.PUSH);
        Shooting.setText(resources.getString("Shooting"));
        Shooting.setFont(parentWindow.loadFont("bold", null));
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        // The right edge sits at 50 % of the panel width, so this button takes the left half and
        // NonShooting, with its left edge at 50, takes the right half.
        data.right = new FormAttachment(50, 0);
        data.height = 60;
        Shooting.setLayoutData(data);
        Shooting.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
            	action.setKind(TFoulKind.Shooting);
                // If no listener was registered through addListener, the click only changes the
                // kind and nothing is reported.
                if (listener != null) {
                    listener.onSuccess(action);
                }
            }
        });		
		
        final Button NonShooting = new Button(panel, SWT.PUSH);
        NonShooting.setText(resources.getString("NonShooting"));
        NonShooting.setFont(parentWindow.loadFont("bold", null));
        FormData data1 = new FormData();
        data1.top = new FormAttachment(0, 0);
        data1.left = new FormAttachment(50, 0);
        data1.right = new FormAttachment(100, 0);
        data1.height = 60;
        NonShooting.setLayoutData(data1);
        NonShooting.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
            	action.setKind(TFoulKind.NonShooting);
                if (listener != null) {
                    listener.onSuccess(action);
                }
            }
        });		
		
        final Button Offensive = new Button(panel, SWT.PUSH);
        Offensive.setText(resources.getString("Offensive"));
        Offensive.setFont(parentWindow.loadFont("bold", null));
        FormData data2 = new FormData();
        // Attaching to a control rather than a percentage places this button's top directly below
        // Shooting's bottom edge, with no gap.
        data2.top = new FormAttachment(Shooting);
        data2.left = new FormAttachment(0, 0);
        data2.right = new FormAttachment(100, 0);
        data2.height = 40;
        Offensive.setLayoutData(data2);
        Offensive.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
            	action.setKind(TFoulKind.Offensive);
                if (listener != null) {
                    listener.onSuccess(action);
                }
            }
        });		

        // Must come after the buttons exist, because it sets the panel's layout and packs the
        // panel to fit its children.
        super.initGUI();
    }
}

/*
 * Lets the user mark a rebound as offensive or defensive. Two half-width buttons each set the type
 * on one rebound action, created in the constructor, and pass that same instance to the registered
 * listener. The base initGUI runs after both buttons exist so it can apply the layout and pack the
 * panel.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TReboundAction.TReboundType;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ReboundPanel extends ParameterPanel {
    /**
     * Reused across clicks, so the last button pressed decides the type that any stored reference
     * shows.
     */
    private TReboundAction action;

    public ReboundPanel(Composite parent, GenericWindow parentWindow, TGame game) {
        super(parent, parentWindow, game);
        action = (TReboundAction) TActionFactory.createAction(TActionType.Rebound, game); 
    }

    @Override
    public void initGUI() {
        final Button Offensive = new Button(panel, SWT.PUSH);
        Offensive.setText(resources.getString("Offensive"));
        Offensive.setFont(parentWindow.loadFont("bold", null));
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        // Offensive fills the left half up to 50 %, and Defensive starts at 50 % and fills the
        // right half.
        data.right = new FormAttachment(50, 0);
        data.height = 60;
        Offensive.setLayoutData(data);
        Offensive.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                action.setType(TReboundType.Offensive);
                // Without a listener the type is still set, but nothing is reported.
                if (listener != null) {
                    listener.onSuccess(action);
                }
            }
        });		
		
        final Button Defensive = new Button(panel, SWT.PUSH);
        Defensive.setText(resources.getString("Defensive"));
        Defensive.setFont(parentWindow.loadFont("bold", null));
        FormData data1 = new FormData();
        data1.top = new FormAttachment(0, 0);
        data1.left = new FormAttachment(50, 0);
        data1.right = new FormAttachment(100, 0);
        data1.height = 60;
        Defensive.setLayoutData(data1);
        Defensive.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
            	action.setType(TReboundType.Defensive);
                if (listener != null) {
                    listener.onSuccess(action);
                }
            }
        });		
		
        super.initGUI();
    }
}

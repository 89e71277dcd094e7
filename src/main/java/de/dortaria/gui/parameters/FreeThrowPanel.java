/*
 * Records one free throw. The constructor creates a free-throw action and seeds its fast-break,
 * second-chance and from-turnover flags, initGUI shows those flags as check boxes, and the Made or
 * Missed button copies the boxes' current states into the action before passing it to the
 * listener. The check box listeners keep second chance apart from the other two flags. A second
 * row of buttons lets the user report an assist, substitution or timeout instead, each as a fresh
 * action from the factory.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TFreeThrowAction.TFreeThrowMade;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class FreeThrowPanel extends ParameterPanel {
    /**
     * A single instance reused across clicks; Made and Missed both mutate it and send it again.
     */
    private TFreeThrowAction action;
    /**
     * The check boxes are fields rather than locals because the Made and Missed listeners, and the
     * boxes' own listeners, read them. They are null until initGUI runs.
     */
    Button fastBreakButton;
    Button secondChanceButton;
    Button fromTurnoverButton;

    public FreeThrowPanel(Composite parent, GenericWindow parentWindow, TGame game, boolean fastBreak, boolean secondChance, boolean fromTurnover) {
        super(parent, parentWindow, game);
        action = (TFreeThrowAction) TActionFactory.createAction(TActionType.FreeThrow, game);
        // These values only prefill the check boxes in initGUI. The flags actually sent are read
        // back from the boxes at click time.
        action.setFastBreak(fastBreak);
        action.setSecondChance(secondChance);
        action.setFromTurnover(fromTurnover);
    }

    @Override
    public void initGUI() {
        final Button made = new Button(panel, SWT.PUSH);
        made.setText(resources.getString("Made"));
        made.setImage(parentWindow.loadImage("ok", "ok.png"));
        made.setFont(parentWindow.loadFont("bold", null));
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(50, 0);
        data.height = 60;
        made.setLayoutData(data);
        made.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                action.setMade(TFreeThrowMade.Made);
                // The boxes, not the constructor arguments, decide what is sent. For example, a
                // panel opened with fastBreak true whose box was then unticked reports fastBreak
                // false.
                action.setFastBreak(fastBreakButton.getSelection());
                action.setFromTurnover(fromTurnoverButton.getSelection());
                action.setSecondChance(secondChanceButton.getSelection());                
                if (listener != null) {
                    listener.onSuccess(action);
                }
            }
        });

        final Button missed = new Button(panel, SWT.PUSH);
        missed.setText(resources.getString("Missed"));
        missed.setImage(parentWindow.loadImage("cancel", "cancel.png"));
        missed.setFont(parentWindow.loadFont("bold", null));
        FormData data1 = new FormData();
        data1.top = new FormAttachment(0, 0);
        data1.left = new FormAttachment(50, 0);
        data1.right = new FormAttachment(100, 0);
        data1.height = 60;
        missed.setLayoutData(data1);
        missed.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                action.setMade(TFreeThrowMade.Missed);
                action.setFastBreak(fastBreakButton.getSelection());
                action.setFromTurnover(fromTurnoverButton.getSelection());
                action.setSecondChance(secondChanceButton.getSelection());
                if (listener != null) {
                    listener.onSuccess(action);
                }
            }
        });

        // Holds the three attribute check boxes. Its top is attached 4 pixels below the Made
        // button, which shares its row with Missed.
        final Group group = new Group(panel, SWT.NONE);
        group.setText(resources.getString("Action.OtherAttributes"));
        FormData data2 = new FormData();
        data2.top = new FormAttachment(made, 4);
        data2.left = new FormAttachment(0, 0);
        data2.right = new FormAttachment(100, 0);
        data2.height = 40;
        group.setLayoutData(data2);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        // wrap lets the boxes move to a new line when the 40 pixel high group is too narrow, and
        // justify spreads them across the width.
        layout.wrap = true;
        layout.justify = true;
        layout.marginTop = 7;
        group.setLayout(layout);

        fastBreakButton = new Button(group, SWT.CHECK);
        fastBreakButton.setText(resources.getString("FastBreak"));
        // The initial tick mirrors the flag set in the constructor.
        fastBreakButton.setSelection(action.isFastBreak());
        fastBreakButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Ticking fast break clears second chance, and unticking it changes nothing else.
                // Fast break and from turnover may both stay ticked.
                if (fastBreakButton.getSelection()) {
                    secondChanceButton.setSelection(false);
                }
            }
        });

        secondChanceButton = new Button(group, SWT.CHECK);
        secondChanceButton.setText(resources.getString("SecondChance"));
        secondChanceButton.setSelection(action.isSecondChance());
        secondChanceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
            	// Second chance is the exclusive one: ticking it clears both fast break and from
            	// turnover.
            	if (secondChanceButton.getSelection()) {
                    fastBreakButton.setSelection(false);
                    fromTurnoverButton.setSelection(false);
                }
            }
        });

        fromTurnoverButton = new Button(group, SWT.CHECK);
        fromTurnoverButton.setText(resources.getString("FromTurnover"));
        fromTurnoverButton.setSelection(action.isFromTurnover());
        fromTurnoverButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Like fast break, from turnover only clears second chance when ticked.
                if (fromTurnoverButton.getSelection()) {
                    secondChanceButton.setSelection(false);
                }
            }
        });
        
        Group groupInterrupt = new Group(panel, SWT.NONE);
        groupInterrupt.setText(resources.getString("Action.Interrupt"));
        FormData data3 = new FormData();
        data3.top = new FormAttachment(group, 4);
        data3.left = new FormAttachment(0, 0);
        data3.right = new FormAttachment(100, 0);
        data3.height = 40;
        groupInterrupt.setLayoutData(data3);
        RowLayout layoutInterrupt = new RowLayout(SWT.HORIZONTAL);
        layoutInterrupt.wrap = true;
        layoutInterrupt.justify = true;
        // With fill true and pack false, the three buttons get the same size, that of the largest,
        // rather than each its own preferred size.
        layoutInterrupt.fill = true;
        layoutInterrupt.pack = false;
        layoutInterrupt.marginTop = 7;
        groupInterrupt.setLayout(layoutInterrupt);

        Button assist = new Button(groupInterrupt, SWT.PUSH);
        assist.setText(resources.getString("Assist"));
        assist.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (listener != null) {
                    // A new assist action is created on every click and sent in place of the free
                    // throw. The free-throw action and the check box states are not reported.
                    listener.onSuccess(TActionFactory.createAction(TActionType.Assist, game));
                }
            }
        });
        
        Button substitution = new Button(groupInterrupt, SWT.PUSH);
        substitution.setText(resources.getString("Substitution"));
        substitution.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (listener != null) {
                    listener.onSuccess(TActionFactory.createAction(TActionType.Substitution, game));
                }
            }
        });		
		
        Button timeout = new Button(groupInterrupt, SWT.PUSH);
        timeout.setText(resources.getString("Timeout"));
        timeout.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (listener != null) {
                    listener.onSuccess(TActionFactory.createAction(TActionType.Timeout, game));
                }
            }
        });		        
        
        
        
        // Runs last so that the FormLayout and the pack see every control added above.
        super.initGUI();
    }
}

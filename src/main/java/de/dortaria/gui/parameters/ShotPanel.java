/*
 * Records a shot's outcome and context. The constructor creates one shot action and seeds its
 * fast-break, second-chance and from-turnover flags. initGUI lays out five outcome buttons above a
 * group of three context checkboxes. Each outcome button writes the result and the context flags
 * into that same action and passes it to the inherited listener. Made outcomes copy the flags from
 * the checkboxes at click time, while Missed and Blocked outcomes clear them. The checkbox
 * listeners keep certain flag combinations from being checked together.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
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

public class ShotPanel extends ParameterPanel {

	/**
	 * Created once per panel and changed by every button. Each click overwrites the made result
	 * and the three context flags, so the listener receives the same instance on every click.
	 */
	private TShotAction action;
	
	/**
	 * These are null until initGUI runs. The Made handlers read them only when clicked, which is
	 * after initGUI has built them.
	 */
	Button fastBreakButton;
	Button secondChanceButton;
	Button fromTurnoverButton;
	
	/**
	 * The flags set here become only the checkboxes' starting state. The exclusion rules are
	 * applied only on user clicks, so fastBreak and secondChance can both start checked.
	 */
	public ShotPanel(Composite aParent, GenericWindow aParentWindow, TGame aGame, boolean fastBreak, boolean secondChance, boolean fromTurnover) {
		super(aParent, aParentWindow, aGame);
		
		action = (TShotAction) TActionFactory.createAction(TActionType.Shot, aGame);
		action.setFastBreak(fastBreak);
		action.setSecondChance(secondChance);
		action.setFromTurnover(fromTurnover);
	}

	@Override
	public void initGUI() {
		
		// Made and Missed split the top row at 50 percent and are 60 pixels high. The rows below
		// attach to the bottom edges of these buttons.
		Button bMade = new Button(panel, SWT.PUSH);
		bMade.setText(resources.getString("Made"));
		bMade.setImage(parentWindow.loadImage("ok", "ok.png"));
		bMade.setFont(parentWindow.loadFont("bold", null));
		FormData fdMade = new FormData();
		fdMade.top = new FormAttachment( 0, 0);
		fdMade.left = new FormAttachment( 0, 0);
		fdMade.right = new FormAttachment( 50, 0);
		fdMade.height = 60;
		bMade.setLayoutData(fdMade);
		bMade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				// A made shot takes its context from the checkboxes as they stand at the click,
				// not from the constructor arguments.
				action.setMade(TShotMade.Made);
				action.setFastBreak(fastBreakButton.getSelection());
				action.setFromTurnover(fromTurnoverButton.getSelection());
				action.setSecondChance(secondChanceButton.getSelection());
				
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		Button bMissed = new Button(panel, SWT.PUSH);
		bMissed.setText(resources.getString("Missed"));
		bMissed.setImage(parentWindow.loadImage("cancel", "cancel.png"));
		bMissed.setFont(parentWindow.loadFont("bold", null));
		FormData fdMissed = new FormData();
		fdMissed.top = new FormAttachment( 0, 0);
		fdMissed.left = new FormAttachment( 50, 0);
		fdMissed.right = new FormAttachment( 100, 0);
		fdMissed.height = 60;
		bMissed.setLayoutData(fdMissed);
		bMissed.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				// A miss clears all three context flags, whatever the checkboxes show.
				action.setMade(TShotMade.Missed);
				action.setFastBreak(false);
				action.setFromTurnover(false);
				action.setSecondChance(false);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		Button bMade2 = new Button(panel, SWT.PUSH);
		bMade2.setText(String.format("%s + 1", resources.getString("Made")));
		bMade2.setImage(parentWindow.loadImage("ok", "ok.png"));
		bMade2.setFont(parentWindow.loadFont("bold", null));
		FormData fdMade2 = new FormData();
		fdMade2.top = new FormAttachment( bMade, 0);
		fdMade2.left = new FormAttachment( 0, 0);
		fdMade2.right = new FormAttachment( 50, 0);
		fdMade2.height = 40;
		bMade2.setLayoutData(fdMade2);
		bMade2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				// This is the same as the Made handler, plus the plus-one flag below; no other
				// button in this panel calls setPlusone.
				action.setMade(TShotMade.Made);
				action.setFastBreak(fastBreakButton.getSelection());
				action.setFromTurnover(fromTurnoverButton.getSelection());
				action.setSecondChance(secondChanceButton.getSelection());
				action.setPlusone(true);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		Button bMissed2 = new Button(panel, SWT.PUSH);
		bMissed2.setText(String.format("%s + %s", resources.getString("Missed"), resources.getString("PutBack")));
		bMissed2.setImage(parentWindow.loadImage("cancel", "cancel.png"));
		bMissed2.setFont(parentWindow.loadFont("bold", null));
		FormData fdMissed2 = new FormData();
		fdMissed2.top = new FormAttachment( bMissed, 0);
		fdMissed2.left = new FormAttachment( 50, 0);
		fdMissed2.right = new FormAttachment( 100, 0);
		fdMissed2.height = 40;
		bMissed2.setLayoutData(fdMissed2);
		bMissed2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				// This is the same as Missed, plus the putback flag; the context flags are cleared
				// in the same way.
				action.setMade(TShotMade.Missed);
				action.setFastBreak(false);
				action.setFromTurnover(false);
				action.setSecondChance(false);
				action.setMissedPutback(true);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		Button bBlocked = new Button(panel, SWT.PUSH);
		bBlocked.setText(resources.getString("Blocked"));
		bBlocked.setFont(parentWindow.loadFont("bold", null));
		FormData fdBlocked = new FormData();
		// It is attached under the right column's second row. Both second rows are 40 pixels high,
		// so this full-width button sits directly below both columns.
		fdBlocked.top = new FormAttachment( bMissed2, 0);
		fdBlocked.left = new FormAttachment( 0, 0);
		fdBlocked.right = new FormAttachment( 100, 0);
		fdBlocked.height = 30;
		bBlocked.setLayoutData(fdBlocked);
		bBlocked.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				// A blocked shot clears the context flags the same way a miss does.
				action.setMade(TShotMade.Blocked);
				action.setFastBreak(false);
				action.setFromTurnover(false);
				action.setSecondChance(false);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		Group group = new Group(panel, SWT.NONE);
		group.setText(resources.getString("Action.OtherAttributes"));
		FormData fdGroup = new FormData();
		// The checkboxes sit in a horizontal row group 4 pixels below Blocked. The row is
		// justified and wraps if the labels do not fit.
		fdGroup.top = new FormAttachment( bBlocked, 4);
		fdGroup.left = new FormAttachment( 0, 0);
		fdGroup.right = new FormAttachment( 100, 0);
		fdGroup.height = 40;
		group.setLayoutData(fdGroup);
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.wrap = true;
		rl.justify = true;
		rl.marginTop = 7;
		group.setLayout(rl);
		
		fastBreakButton = new Button(group, SWT.CHECK);
		fastBreakButton.setText(resources.getString("FastBreak"));
		// The starting state mirrors the flags that the constructor put on the action.
		fastBreakButton.setSelection(action.isFastBreak());
		fastBreakButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				// Fast break and second chance exclude each other, but fast break and from
				// turnover may both stay checked. In SWT, setSelection fires no selection event,
				// so unchecking another box here triggers none of its listeners.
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
			public void widgetSelected(SelectionEvent aEvent) {
				// Second chance clears both other boxes. For example, with fast break and from
				// turnover checked, checking second chance leaves only second chance checked.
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
			public void widgetSelected(SelectionEvent aEvent) {
				// From turnover excludes only second chance, so fast break stays as it was.
				if (fromTurnoverButton.getSelection()) {
					secondChanceButton.setSelection(false);
				}
			}
		});
	
		
		// This runs after every widget of the panel has been created.
		super.initGUI();
	}

}

/*
 * Chooses the kind of shot. Eight push buttons fill a two-column, four-row grid, and each one
 * writes its shot type into a single shot action created in the constructor. The click then hands
 * that action to the inherited listener. Only the type is set here; the made result and the
 * context flags of the action are left as the factory created them.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotType;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ShotTypePanel extends ParameterPanel {
	/**
	 * The same instance is reused across clicks, so a later click overwrites the type set by an
	 * earlier one before the action is passed on again.
	 */
	private TShotAction action;
	
	public ShotTypePanel(Composite aParent, GenericWindow aParentWindow, TGame aGame) {
		super(aParent, aParentWindow, aGame);
		
		// The factory result is cast to TShotAction because setType with a TShotType is needed
		// below.
		action = (TShotAction) TActionFactory.createAction(TActionType.Shot, aGame);
	}

	@Override
	public void initGUI() {
		
		// In the grid, each row is 50 pixels high and the columns split at 50 percent. Left-column
		// buttons attach below the left button above them, and right-column buttons attach below
		// the right one.
		Button bJumpShot = new Button(panel, SWT.PUSH);
		bJumpShot.setText(resources.getString("JumpShot"));
		bJumpShot.setFont(parentWindow.loadFont("bold", null));
		FormData fdJumpShot = new FormData();
		fdJumpShot.top = new FormAttachment( 0, 0);
		fdJumpShot.left = new FormAttachment( 0, 0);
		fdJumpShot.right = new FormAttachment( 50, 0);
		fdJumpShot.height = 50;
		bJumpShot.setLayoutData(fdJumpShot);
		bJumpShot.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				// Every handler follows the same pattern: set one type, then notify the listener
				// if one is registered. With no listener, a click only changes the type.
				action.setType(TShotType.JumpShot);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		Button bLayup = new Button(panel, SWT.PUSH);
		bLayup.setText(resources.getString("LayUp"));
		bLayup.setFont(parentWindow.loadFont("bold", null));
		FormData fdLayup = new FormData();
		fdLayup.top = new FormAttachment( 0, 0);
		fdLayup.left = new FormAttachment( 50, 0);
		fdLayup.right = new FormAttachment( 100, 0);
		fdLayup.height = 50;
		bLayup.setLayoutData(fdLayup);
		bLayup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				action.setType(TShotType.LayUp);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});

		// The second row places Dunk on the left, under JumpShot.
		Button bDunk = new Button(panel, SWT.PUSH);
		bDunk.setText(resources.getString("Dunk"));
		bDunk.setFont(parentWindow.loadFont("bold", null));
		FormData fdDunk = new FormData();
		fdDunk.top = new FormAttachment( bJumpShot, 0);
		fdDunk.left = new FormAttachment( 0, 0);
		fdDunk.right = new FormAttachment( 50, 0);
		fdDunk.height = 50;
		bDunk.setLayoutData(fdDunk);
		bDunk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				action.setType(TShotType.Dunk);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});

		// TipIn is on the right of the second row, under LayUp.
		Button bTipIn = new Button(panel, SWT.PUSH);
		bTipIn.setText(resources.getString("TipIn"));
		bTipIn.setFont(parentWindow.loadFont("bold", null));
		FormData fdTipIn = new FormData();
		fdTipIn.top = new FormAttachment( bLayup, 0);
		fdTipIn.left = new FormAttachment( 50, 0);
		fdTipIn.right = new FormAttachment( 100, 0);
		fdTipIn.height = 50;
		bTipIn.setLayoutData(fdTipIn);
		bTipIn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				action.setType(TShotType.TipIn);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
	
		// The third row starts with AlleyOop, under Dunk.
		Button bAlleyOop = new Button(panel, SWT.PUSH);
		bAlleyOop.setText(resources.getString("AlleyOop"));
		bAlleyOop.setFont(parentWindow.loadFont("bold", null));
		FormData fdAlleyOop = new FormData();
		fdAlleyOop.top = new FormAttachment( bDunk, 0);
		fdAlleyOop.left = new FormAttachment( 0, 0);
		fdAlleyOop.right = new FormAttachment( 50, 0);
		fdAlleyOop.height = 50;
		bAlleyOop.setLayoutData(fdAlleyOop);
		bAlleyOop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				action.setType(TShotType.AlleyOop);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		// DrivingLayUp is on the right of the third row, under TipIn.
		Button bDrivingLayup = new Button(panel, SWT.PUSH);
		bDrivingLayup.setText(resources.getString("DrivingLayUp"));
		bDrivingLayup.setFont(parentWindow.loadFont("bold", null));
		FormData fdDrivingLayup = new FormData();
		fdDrivingLayup.top = new FormAttachment( bTipIn, 0);
		fdDrivingLayup.left = new FormAttachment( 50, 0);
		fdDrivingLayup.right = new FormAttachment( 100, 0);
		fdDrivingLayup.height = 50;
		bDrivingLayup.setLayoutData(fdDrivingLayup);
		bDrivingLayup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				action.setType(TShotType.DrivingLayUp);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
	
		// The fourth row places HookShot on the left, under AlleyOop.
		Button bHookShot = new Button(panel, SWT.PUSH);
		bHookShot.setText(resources.getString("HookShot"));
		bHookShot.setFont(parentWindow.loadFont("bold", null));
		FormData fdHookShot = new FormData();
		fdHookShot.top = new FormAttachment( bAlleyOop, 0);
		fdHookShot.left = new FormAttachment( 0, 0);
		fdHookShot.right = new FormAttachment( 50, 0);
		fdHookShot.height = 50;
		bHookShot.setLayoutData(fdHookShot);
		bHookShot.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				action.setType(TShotType.HookShot);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		// PutBack closes the grid on the right, under DrivingLayUp.
		Button bPutBack = new Button(panel, SWT.PUSH);
		bPutBack.setText(resources.getString("PutBack"));
		bPutBack.setFont(parentWindow.loadFont("bold", null));
		FormData fdPutBack = new FormData();
		fdPutBack.top = new FormAttachment( bDrivingLayup, 0);
		fdPutBack.left = new FormAttachment( 50, 0);
		fdPutBack.right = new FormAttachment( 100, 0);
		fdPutBack.height = 50;
		bPutBack.setLayoutData(fdPutBack);
		bPutBack.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent aEvent) {
				action.setType(TShotType.PutBack);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		// This runs after all eight buttons exist.
		super.initGUI();
	}

}

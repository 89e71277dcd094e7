/*
 * Records the kind of a turnover. Two side-by-side buttons, each 60 pixels high, write BadPass or
 * BallHandling into a single turnover action created in the constructor. The click then passes
 * that action to the inherited listener.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.actions.TTurnoverAction.TTurnoverType;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TurnoverPanel extends ParameterPanel {
	private TTurnoverAction action;
	
	public TurnoverPanel(Composite aParent, GenericWindow aParentWindow, TGame aGame) {
		super(aParent, aParentWindow, aGame);
		
		// The cast is needed for setType with a TTurnoverType, and the one instance is reused, so
		// each click overwrites the previous type.
		action = (TTurnoverAction) TActionFactory.createAction(TActionType.Turnover, aGame);
	}

	@Override
	public void initGUI() {
		
		Button bBadPass = new Button(panel, SWT.PUSH);
		bBadPass.setText(resources.getString("BadPass"));
		bBadPass.setFont(parentWindow.loadFont("bold", null));
		FormData fdBadPass = new FormData();
		fdBadPass.top = new FormAttachment( 0, 0);
		fdBadPass.left = new FormAttachment( 0, 0);
		fdBadPass.right = new FormAttachment( 50, 0);
		fdBadPass.height = 60;
		bBadPass.setLayoutData(fdBadPass);
		bBadPass.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The type is set before the listener is told, so the listener sees the type of
				// the button that was just clicked.
				action.setType(TTurnoverType.BadPass);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		// BallHandling occupies the right half of the single row.
		Button bBallHandling= new Button(panel, SWT.PUSH);
		bBallHandling.setText(resources.getString("BallHandling"));
		bBallHandling.setFont(parentWindow.loadFont("bold", null));
		FormData fdBallHandling = new FormData();
		fdBallHandling.top = new FormAttachment( 0, 0);
		fdBallHandling.left = new FormAttachment( 50, 0);
		fdBallHandling.right = new FormAttachment( 100, 0);
		fdBallHandling.height = 60;
		bBallHandling.setLayoutData(fdBallHandling);
		bBallHandling.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.setType(TTurnoverType.BallHandling);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		// This runs after both buttons have been created.
		super.initGUI();
	}

}

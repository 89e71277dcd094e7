/*
 * Records a timeout for one of the two teams of the game, or a commercial break. The two team
 * buttons are named after the game's teams. When a color is given, each team button gets a colored
 * stripe painted on its own side. Every button writes a team number into one timeout action and
 * passes it to the inherited listener.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TimeoutPanel extends ParameterPanel {
	/**
	 * The colors may be null, in which case that button is painted without a stripe.
	 */
	private Color leftColor;
	private Color rightColor;
	/**
	 * This is kept as TAction because setTeam is the only call the panel needs.
	 */
	private TAction action;
	
	public TimeoutPanel(Composite aParent, GenericWindow aParentWindow, TGame aGame, Color aColorLeft, Color aColorRight) {
		super(aParent, aParentWindow, aGame);
		
		leftColor = aColorLeft;
		rightColor = aColorRight;
		
		action = TActionFactory.createAction(TActionType.Timeout, aGame);
	}

	@Override
	public void initGUI() {
		
		Button bTeam1 = new Button(panel, SWT.PUSH);
		bTeam1.setText(game.getTeam1().getName());
		bTeam1.setFont(parentWindow.loadFont("bold", null));
		FormData fdTeam1 = new FormData();
		fdTeam1.top = new FormAttachment( 0, 0);
		fdTeam1.left = new FormAttachment( 0, 0);
		fdTeam1.right = new FormAttachment( 50, 0);
		fdTeam1.height = 60;
		bTeam1.setLayoutData(fdTeam1);
		bTeam1.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent aE) {
				// Paint listeners draw on top of the button. For a button 60 pixels high, the fill
				// covers x 8 to 16 and y 2 to 58, and black border lines run at x 8 and x 16 from
				// y 2 to 58.
				if (leftColor != null) {
					Button b = (Button) aE.widget;
					aE.gc.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					aE.gc.setBackground(leftColor);
					aE.gc.fillRectangle(8, 2, 8, b.getBounds().height-4);
					aE.gc.drawLine(8, 2, 8, b.getBounds().height-2);
					aE.gc.drawLine(16, 2, 16, b.getBounds().height-2);
				}
			}
		});
		bTeam1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Team 1 is the left button, team 2 is the right button, and 0 is the commercial
				// break.
				action.setTeam(1);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		Button bTeam2 = new Button(panel, SWT.PUSH);
		bTeam2.setText(game.getTeam2().getName());
		bTeam2.setFont(parentWindow.loadFont("bold", null));
		FormData fdTeam2 = new FormData();
		fdTeam2.top = new FormAttachment( 0, 0);
		fdTeam2.left = new FormAttachment( 50, 0);
		fdTeam2.right = new FormAttachment( 100, 0);
		fdTeam2.height = 60;
		bTeam2.setLayoutData(fdTeam2);
		bTeam2.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent aE) {
				if (rightColor != null) {
					Button b = (Button) aE.widget;
					aE.gc.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					aE.gc.setBackground(rightColor);
					// The stripe mirrors the left one from the right edge. For a button 200 pixels
					// wide, the fill covers x 184 to 192, with lines at x 192 and x 184.
					aE.gc.fillRectangle(b.getBounds().width-16, 2, 8, b.getBounds().height-4);
					aE.gc.drawLine(b.getBounds().width-8, 2, b.getBounds().width-8, b.getBounds().height-2);
					aE.gc.drawLine(b.getBounds().width-16, 2, b.getBounds().width-16, b.getBounds().height-2);
				}	
			}
		});
		bTeam2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.setTeam(2);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		Button bCommercial = new Button(panel, SWT.PUSH);
		bCommercial.setText(resources.getString("Action.Commercial"));
		bCommercial.setFont(parentWindow.loadFont("bold", null));
		FormData fdCommercial = new FormData();
		// Commercial spans the full width under the team row and is 40 pixels high.
		fdCommercial.top = new FormAttachment( bTeam1, 0);
		fdCommercial.left = new FormAttachment( 0, 0);
		fdCommercial.right = new FormAttachment( 100, 0);
		fdCommercial.height = 40;
		bCommercial.setLayoutData(fdCommercial);
		bCommercial.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Team 0 marks a break that belongs to neither team.
				action.setTeam(0);
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});
		
		super.initGUI();
	}

}

/*
 * Asks how many free throws a foul awards. Four buttons labelled 0 to 3 sit in a two-by-two grid,
 * and each stores its number as the shots awarded on one foul action and passes that action to the
 * listener. The labels are plain numerals, not looked up in the resource bundle. The same action
 * instance is mutated and sent again on every click, and the base initGUI runs after the buttons
 * to lay out and pack the panel.
 */
package de.dortaria.gui.parameters;

import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TFoulAction;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class NumberOfThrowsPanel extends ParameterPanel {
	/**
	 * This foul action is created here only to carry the shots-awarded count; this panel sets no
	 * kind on it.
	 */
	private TFoulAction action;

	public NumberOfThrowsPanel(Composite parent, GenericWindow parentWindow, TGame game) {
		super(parent, parentWindow, game);
        action = (TFoulAction) TActionFactory.createAction(TActionType.Foul, game);
	}

	@Override
	public void initGUI() {
		final Button zeroButton = new Button(panel, SWT.PUSH);
		zeroButton.setText("0");
		zeroButton.setFont(parentWindow.loadFont("bold", null));
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		// The columns split at 50 % of the width: 0 and 2 on the left, 1 and 3 on the right.
		data.right = new FormAttachment(50, 0);
		data.height = 50;
		zeroButton.setLayoutData(data);
		zeroButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				action.setShotsAwarded(0);
				// Skipped when no listener is registered; the count is still stored on the action.
				if (listener != null) {
					listener.onSuccess(action);
				}
			}
		});

		final Button oneButton = new Button(panel, SWT.PUSH);
		oneButton.setText("1");
		oneButton.setFont(parentWindow.loadFont("bold", null));
		FormData data1 = new FormData();
		data1.top = new FormAttachment(0, 0);
		data1.left = new FormAttachment(50, 0);
		data1.right = new FormAttachment(100, 0);
		data1.height = 50;
		oneButton.setLayoutData(data1);
		oneButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
                action.setShotsAwarded(1);
                if (listener != null) {
                    listener.onSuccess(action);
                }
			}
		});

		final Button twoButton = new Button(panel, SWT.PUSH);
		twoButton.setText("2");
		twoButton.setFont(parentWindow.loadFont("bold", null));
		FormData data2 = new FormData();
		// The second row starts at half the panel height. For example, in a 100 pixel high panel,
		// 2 and 3 begin at y = 50, directly under the 50 pixel high first row.
		data2.top = new FormAttachment(50, 0);
		data2.left = new FormAttachment(0, 0);
		data2.right = new FormAttachment(50, 0);
		data2.height = 50;
		twoButton.setLayoutData(data2);
		twoButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
                action.setShotsAwarded(2);
                if (listener != null) {
                    listener.onSuccess(action);
                }
			}
		});

		final Button threeButton = new Button(panel, SWT.PUSH);
		threeButton.setText("3");
		threeButton.setFont(parentWindow.loadFont("bold", null));
		FormData data3 = new FormData();
		data3.top = new FormAttachment(50, 0);
		data3.left = new FormAttachment(50, 0);
		data3.right = new FormAttachment(100, 0);
		data3.height = 50;
		threeButton.setLayoutData(data3);
		threeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
                action.setShotsAwarded(3);
                if (listener != null) {
                    listener.onSuccess(action);
                }
			}
		});
		// Called after the grid exists so that the base layout and pack include all four buttons.
		super.initGUI();
	}
}

/*
 * Edits a shot action: court coordinates, a made/missed/blocked result, the shot type, points and
 * three situation flags. Coordinates and points are not typed in. The "..." button swaps the form
 * for a court map drawn by CourtPainter. A pick on the map writes "x+y" into the read-only
 * coordinates field and the painter's points into the read-only points field, then swaps back.
 * loadData copies the action into the widgets, validate checks the combos and the points, and save
 * parses the fields back into the action.
 */
package de.dortaria.gui.actiondialogs;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TShotAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TScore;
import de.dortaria.gui.components.CourtPainter;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShotActionDialog extends PlayerActionDialog {
	/**
	 * Holds coordinates as "x+y", the format save splits apart; only loadData and the court map
	 * write it.
	 */
	private Text coordinatesText;
	private Text pointsText;
	private Combo madeMissedText;
	private Button fastBreakBox;
	private Button secondChanceBox;
	private Button fromTurnoverBox;
	private Combo typeText;

	private Group courtMapPanel;

	private TShotAction shAction;

	public ShotActionDialog(final Shell parent, final ResourceBundle messages, final TGame game, final TAction action) {
		super(parent, messages, game, action);
		shAction = (TShotAction)action;
	}

	public void initGUI() {
		super.initGUI();

		// The bold font styles the "..." button below.
		final Font bold = loadFont("bold", new FontData("Times", 12, SWT.BOLD));
		loadColor("orange", new RGB(219, 160, 0));

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.Coordinates"));
		Composite composite = new Composite(mainPanel, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		coordinatesText = new Text(composite, SWT.BORDER);
		coordinatesText.setEditable(false);
		coordinatesText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button coordinatesButton = new Button(composite, SWT.PUSH);
		coordinatesButton.setText("...");
		coordinatesButton.setFont(bold);
		// Hides the form and shows the court map, which sits between the info and button panels.
		coordinatesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				ShotActionDialog.this.courtMapPanel.setVisible(true);
				ShotActionDialog.this.mainPanel.setVisible(false);
			}
		});

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.MadeMissed"));
		madeMissedText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		madeMissedText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// These three items are matched to TShotMade by ordinal in loadData and save, so their
		// order must follow the enum.
		madeMissedText.add(resources.getString("Made"));
		madeMissedText.add(resources.getString("Missed"));
		madeMissedText.add(resources.getString("Blocked"));

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.ShotType"));
		typeText = new Combo(mainPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Same positional rule: the eight items map to TShotType by index.
		typeText.add(resources.getString("JumpShot"));
		typeText.add(resources.getString("LayUp"));
		typeText.add(resources.getString("Dunk"));
		typeText.add(resources.getString("TipIn"));
		typeText.add(resources.getString("AlleyOop"));
		typeText.add(resources.getString("DrivingLayUp"));
		typeText.add(resources.getString("HookShot"));
		typeText.add(resources.getString("PutBack"));

		new Label(mainPanel, SWT.NONE).setText(resources.getString("Action.Points"));
		pointsText = new Text(mainPanel, SWT.BORDER);
		pointsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Read-only, because its value comes from the court map's getPoints.
		pointsText.setEditable(false);

		new Label(mainPanel, SWT.NONE).setText(resources.getString("FastBreak"));
		fastBreakBox = new Button(mainPanel, SWT.CHECK);
		// Ticking fast break clears second chance but leaves from-turnover alone.
		fastBreakBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				if (ShotActionDialog.this.fastBreakBox.getSelection())
					ShotActionDialog.this.secondChanceBox.setSelection(false);
			}
		});
		
		new Label(mainPanel, SWT.NONE).setText(resources.getString("SecondChance"));
		secondChanceBox = new Button(mainPanel, SWT.CHECK);
		// Second chance clears both other flags. Through clicks, a shot can be a fast break from a
		// turnover, while second chance stands alone.
		secondChanceBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				if (ShotActionDialog.this.secondChanceBox.getSelection()) {
					ShotActionDialog.this.fastBreakBox.setSelection(false);
					ShotActionDialog.this.fromTurnoverBox.setSelection(false);
				}
			}
		});

		new Label(mainPanel, SWT.NONE).setText(resources.getString("FromTurnover"));
		fromTurnoverBox = new Button(mainPanel, SWT.CHECK);
		fromTurnoverBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				if (ShotActionDialog.this.fromTurnoverBox.getSelection())
					ShotActionDialog.this.secondChanceBox.setSelection(false);
			}
		});

		// The map hangs directly on the shell, attached below infoPanel and above buttonPanel with
		// 4-pixel side insets, and starts hidden.
		courtMapPanel = new Group(shell, SWT.NONE);
		courtMapPanel.setText(resources.getString("Action.EnterCoordinates"));
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(infoPanel);
		formData1.left = new FormAttachment(0, 4);
		formData1.right = new FormAttachment(100, -4);
		formData1.bottom = new FormAttachment(buttonPanel);
		courtMapPanel.setLayoutData(formData1);
		courtMapPanel.setLayout(new FillLayout());
		courtMapPanel.setVisible(false);
		final Composite court1 = new Composite(courtMapPanel, SWT.NONE);
		court1.setData("ID", "CourtMap");
		final CourtPainter court = new CourtPainter(court1, this);
		court1.addPaintListener(court);
		court1.addMouseListener(court);
		// On a pick, switch back to the form and copy the chosen spot, e.g. x 12 and y 40 become
		// "12+40", plus the points for that spot.
		court.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				ShotActionDialog.this.courtMapPanel.setVisible(false);
				ShotActionDialog.this.mainPanel.setVisible(true);
				ShotActionDialog.this.coordinatesText.setText(
						court.getCourt().getCoordinates().x + "+" + court.getCourt().getCoordinates().y);
				ShotActionDialog.this.pointsText.setText(String.valueOf(court.getCourt().getPoints()));
			}
		});

		// Seeds the map with the action's stored coordinates, so an existing shot shows its
		// current spot.
		court.setCoordinates(new TScore(shAction.getCoordX(), shAction.getCoordY()));
	}

	public void loadData() throws Exception {
		super.loadData();

		// Writes the same "x+y" form that the court map produces, so save can parse either source.
		coordinatesText.setText(String.valueOf(shAction.getCoordX() + "+" + shAction.getCoordY()));

		// A null result or type leaves its combo unselected, which validate then reports.
		if (shAction.getMade() != null)
			madeMissedText.select(shAction.getMade().ordinal());

		if (shAction.getType() != null)
			typeText.select(shAction.getType().ordinal());

		pointsText.setText(String.valueOf(shAction.getPoints()));

		fastBreakBox.setSelection(shAction.isFastBreak());
		secondChanceBox.setSelection(shAction.isSecondChance());
		fromTurnoverBox.setSelection(shAction.isFromTurnover());
	}

	protected void save() {
		super.save();

		// split takes a regex, so the plus is escaped; "12+40" gives ["12", "40"]. Each side must
		// parse as an int, or parseInt throws.
		String[] coordinates = coordinatesText.getText().split("\\+");
		shAction.setCoordX(Integer.parseInt(coordinates[0]));
		shAction.setCoordY(Integer.parseInt(coordinates[1]));
		// An index of -1 would throw in values(), so both combos need a selection, which validate
		// checks.
		shAction.setMade(TShotAction.TShotMade.values()[madeMissedText.getSelectionIndex()]);
		shAction.setType(TShotAction.TShotType.values()[typeText.getSelectionIndex()]);
		shAction.setPoints(Integer.parseInt(pointsText.getText()));
		shAction.setFastBreak(fastBreakBox.getSelection());
		shAction.setSecondChance(secondChanceBox.getSelection());
		shAction.setFromTurnover(fromTurnoverBox.getSelection());
	}

	protected String validate() {
		String errorMessage = super.validate();

		// Checks stop at the first failure, in the order result, then type, then points.
		if (errorMessage == null) {
			if (madeMissedText.getSelectionIndex() == -1) {
				errorMessage = resources.getString("Action.InvalidMadeMissed");
			} else if (typeText.getSelectionIndex() == -1) {
				errorMessage = resources.getString("Action.InvalidShotType");
			} else {
				try {
					// Points must parse to 1, 2 or 3. "0" or "4" is out of range, and an empty or
					// non-numeric field fails parsing; both cases give the same message.
					int points = Integer.parseInt(pointsText.getText());
					if (points <= 0 || points > 3) {
						errorMessage = resources.getString("Action.InvalidPoints");
					}
				} catch (Exception e) {
					errorMessage = resources.getString("Action.InvalidPoints");
				}
			}
		}

		return errorMessage;
	}
}

/*
 * Builds an abstract, application-modal SWT dialog for swapping players between court and bench
 * for two teams shown side by side. initGUI lays out an OK/Cancel strip along the bottom and one
 * group per team above it. Each group holds a court list, a bench list and up/down arrow buttons.
 * Every arrow click and list double-click is routed to moveItem, and OK is routed to onOK; both
 * are empty hooks here for subclasses to fill in. Subclasses must assign leftColor and rightColor
 * before initGUI runs if they want a coloured band drawn in each team group, and dispose releases
 * those colours.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public abstract class SubstitutionWindowUI extends GenericWindow {
	protected Group team1Group, team2Group;
	/**
	 * Court lists carry the configured min_players value as widget data and bench lists carry
	 * max_players; both are set in initTeam1 and initTeam2.
	 */
	protected List team1CourtList, team1BenchList, team2CourtList, team2BenchList;

	/**
	 * Optional team colours. They are only checked when initGUI runs, so a colour assigned
	 * afterwards gets no paint listener. This class disposes them in dispose, so subclasses hand
	 * over ownership.
	 */
	protected Color leftColor;
	protected Color rightColor;

	Composite buttonPanel;
	
	
	public SubstitutionWindowUI(Shell parent, ResourceBundle resources) {
		super(parent, resources);
		// Without SWT.RESIZE the dialog cannot be resized by the user, and SWT.APPLICATION_MODAL
		// blocks input to the application's other windows while it is open.
		shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
	}

	/**
	 * Creates the widgets in a fixed order: button panel first, then the team groups. The groups
	 * attach their bottoms to buttonPanel, so it must already exist when initTeam1 and initTeam2
	 * run.
	 */
	public void initGUI() {

		// Registers a 10 pt bold variant of the system font under the key "bold". All later
		// loadFont calls in this class pass only that key with null font data, so this call has to
		// come first.
		loadFont("bold", new FontData(display.getSystemFont().getFontData()[0].getName(), 10, SWT.BOLD));
		
		// create button panel for OK/Cancel buttons
		buttonPanel = new Composite(shell, SWT.NONE);
		// The panel spans the full shell width and is pinned to the bottom edge with a fixed 40 px
		// height. With the 4 px insets of the buttons below, that leaves each button 32 px tall.
		FormData panelData = new FormData();
		panelData.height = 40;
		panelData.bottom = new FormAttachment(100, 0);
		panelData.left = new FormAttachment(0, 0);
		panelData.right = new FormAttachment(100, 0);
		buttonPanel.setLayoutData(panelData);
		buttonPanel.setLayout(new FormLayout());

		// create OK button
		Button okButton = new Button(buttonPanel, SWT.PUSH);
		okButton.setText(resources.getString("OKButton"));
		FormData okButtonData = new FormData();
		okButtonData.top = new FormAttachment(0, 4);
		okButtonData.bottom = new FormAttachment(100, -4);
		// Each button is 200 px wide: OK runs from 210 px to 10 px left of the horizontal centre,
		// and Cancel mirrors it on the right. This leaves a 20 px gap centred in the panel.
		okButtonData.left = new FormAttachment(50, -210);
		okButtonData.right = new FormAttachment(50, -10);
		okButton.setLayoutData(okButtonData);
		// Pressing Enter in the dialog triggers OK and therefore onOK.
		shell.setDefaultButton(okButton);

		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				onOK();
			}
		});

		// create Cancel button
		Button cancelButton = new Button(buttonPanel, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		FormData cancelButtonData = new FormData();
		cancelButtonData.top = new FormAttachment(0, 4);
		cancelButtonData.bottom = new FormAttachment(100, -4);
		cancelButtonData.left = new FormAttachment(50, 10);
		cancelButtonData.right = new FormAttachment(50, 210);
		cancelButton.setLayoutData(cancelButtonData);

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Cancel closes the dialog directly and never calls onOK.
				shell.dispose();
			}
		});

		// create group with list1
		initTeam1();

		if (leftColor != null) {
			team1Group.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					Composite comp = (Composite) event.widget;

					event.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
					event.gc.setBackground(leftColor);

					// Paints a band 8 px high at y 20 to 28 in the group's own coordinates, inset
					// 1 px from each side. It uses the team colour, edged by black lines at y 20
					// and y 28. The width is re-read from the bounds on every paint, so the band
					// follows resizes.
					event.gc.fillRectangle(1, 20, comp.getBounds().width - 2, 8);
					event.gc.drawLine(1, 20, comp.getBounds().width - 2, 20);
					event.gc.drawLine(1, 28, comp.getBounds().width - 2, 28);

				}
			});

		}

		// create group with list2
		initTeam2();

		if (rightColor != null) {
			team2Group.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					Composite comp = (Composite) event.widget;

					event.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
					event.gc.setBackground(rightColor);

					event.gc.fillRectangle(1, 20, comp.getBounds().width - 2, 8);
					event.gc.drawLine(1, 20, comp.getBounds().width - 2, 20);
					event.gc.drawLine(1, 28, comp.getBounds().width - 2, 28);
				}
			});

		}
	}

	/**
	 * Lays out the left team group, which spans from 4 px in from the left edge to 2 px short of
	 * the centre. The same 4 px gap is kept to team 2, which starts 2 px past the centre. Inside
	 * the group the order from top to bottom is: court label, court list, arrow buttons, bench
	 * label, bench list.
	 */
	private void initTeam1() {

		team1Group = new Group(shell, SWT.NONE);
		FormData team1GroupData = new FormData();
		team1GroupData.top = new FormAttachment(0, 0);
		team1GroupData.bottom = new FormAttachment(buttonPanel);
		team1GroupData.left = new FormAttachment(0, 4);
		team1GroupData.right = new FormAttachment(50, -2);
		team1Group.setLayoutData(team1GroupData);
		team1Group.setLayout(new FormLayout());
		team1Group.setFont(loadFont("bold", null));

		Label courtLabel1 = new Label(team1Group, SWT.NONE);
		courtLabel1.setText(resources.getString("Subst.Court"));
		FormData courtLabel1Data = new FormData();
		courtLabel1Data.top = new FormAttachment(0, 20);
		// The label is fixed at y 20 to 37, a 17 px height, matching the explicit 17 px given to
		// the bench label.
		courtLabel1Data.bottom = new FormAttachment(0, 37);
		courtLabel1Data.left = new FormAttachment(0, 10);
		courtLabel1Data.right = new FormAttachment(100, -10);
		courtLabel1.setLayoutData(courtLabel1Data);
		courtLabel1.setFont(loadFont("bold", null));

		team1CourtList = new List(team1Group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData list1Data = new FormData();
		list1Data.top = new FormAttachment(courtLabel1, 5);
		list1Data.left = new FormAttachment(0, 10);
		list1Data.right = new FormAttachment(100, -10);
		list1Data.height = 80;
		team1CourtList.setLayoutData(list1Data);
		// Attaches the configured minimum player count to the court list as widget data, for code
		// that reads it back with getData.
		team1CourtList.setData(conf.getInt("min_players"));

		// Double-clicking the court list sends the selection to the bench, the same as the down
		// arrow.
		team1CourtList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent me) {

				moveItem(team1CourtList, team1BenchList);
			}
		});

		Button courtListUpButton = new Button(team1Group, SWT.PUSH);
		FormData courtListUpButtonData = new FormData();
		courtListUpButtonData.top = new FormAttachment(team1CourtList, 10);
		// The arrow buttons are 35 px square. Up spans 50 to 15 px left of the centre and down
		// spans 15 to 50 px right of it, leaving a 30 px gap around the centre.
		courtListUpButtonData.left = new FormAttachment(50, -50);
		courtListUpButtonData.right = new FormAttachment(50, -15);
		courtListUpButtonData.height = 35;
		courtListUpButton.setLayoutData(courtListUpButtonData);

		courtListUpButton.setImage(loadImage("arrow_up", "arrow_up_big.png"));

		courtListUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Up moves players from the bench onto the court, so the arguments are bench then
				// court.
				moveItem(team1BenchList, team1CourtList);
			}
		});

		Button courtListDownButton = new Button(team1Group, SWT.PUSH);
		FormData courtListDownButtonData = new FormData();
		courtListDownButtonData.top = new FormAttachment(team1CourtList, 10);
		courtListDownButtonData.left = new FormAttachment(50, 15);
		courtListDownButtonData.right = new FormAttachment(50, 50);
		courtListDownButtonData.height = 35;
		courtListDownButton.setLayoutData(courtListDownButtonData);

		courtListDownButton.setImage(loadImage("arrow_down", "arrow_down_big.png"));

		courtListDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				moveItem(team1CourtList, team1BenchList);
			}
		});

		Label benchLabel1 = new Label(team1Group, SWT.NONE);
		benchLabel1.setText(resources.getString("Subst.Bench"));
		FormData benchLabel1Data = new FormData();
		// A 55 px offset clears the arrow row: 10 px gap plus 35 px button height gives 45 px,
		// leaving 10 px above the bench label.
		benchLabel1Data.top = new FormAttachment(team1CourtList, 55);
		benchLabel1Data.left = new FormAttachment(0, 10);
		benchLabel1Data.right = new FormAttachment(100, -10);
		benchLabel1Data.height = 17;
		benchLabel1.setLayoutData(benchLabel1Data);
		benchLabel1.setFont(loadFont("bold", null));

		team1BenchList = new List(team1Group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData list2Data = new FormData();
		list2Data.top = new FormAttachment(benchLabel1, 5);
		list2Data.left = new FormAttachment(0, 10);
		list2Data.right = new FormAttachment(100, -10);
		// Only the bench list is anchored to the group bottom, so it absorbs any extra height
		// while the court list keeps its fixed 80 px.
		list2Data.bottom = new FormAttachment(100, -10);
		team1BenchList.setLayoutData(list2Data);
		// Attaches the configured maximum player count to the bench list as widget data.
		team1BenchList.setData(conf.getInt("max_players"));

		team1BenchList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent me) {

				moveItem(team1BenchList, team1CourtList);
			}
		});

	}

	/**
	 * Mirror of initTeam1 for the right half of the shell, using the team 2 lists. Its listeners
	 * call moveItem in the same directions: up and bench double-click move bench to court, while
	 * down and court double-click move court to bench.
	 */
	private void initTeam2() {

		team2Group = new Group(shell, SWT.NONE);
		FormData team2GroupData = new FormData();
		team2GroupData.top = new FormAttachment(0, 0);
		team2GroupData.bottom = new FormAttachment(buttonPanel);
		team2GroupData.left = new FormAttachment(50, 2);
		team2GroupData.right = new FormAttachment(100, -2);
		team2Group.setLayoutData(team2GroupData);
		team2Group.setLayout(new FormLayout());
		team2Group.setFont(loadFont("bold", null));

		Label courtLabel2 = new Label(team2Group, SWT.NONE);
		courtLabel2.setText(resources.getString("Subst.Court"));
		FormData courtLabel2Data = new FormData();
		courtLabel2Data.top = new FormAttachment(0, 20);
		courtLabel2Data.bottom = new FormAttachment(0, 37);
		courtLabel2Data.left = new FormAttachment(0, 10);
		courtLabel2Data.right = new FormAttachment(100, -10);
		courtLabel2.setLayoutData(courtLabel2Data);
		courtLabel2.setFont(loadFont("bold", null));

		team2CourtList = new List(team2Group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData list3Data = new FormData();
		list3Data.top = new FormAttachment(courtLabel2, 5);
		list3Data.left = new FormAttachment(0, 10);
		list3Data.right = new FormAttachment(100, -10);
		list3Data.height = 80;
		team2CourtList.setLayoutData(list3Data);
		team2CourtList.setData(conf.getInt("min_players"));

		team2CourtList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent me) {

				moveItem(team2CourtList, team2BenchList);
			}
		});

		Button courtListUpButton = new Button(team2Group, SWT.PUSH);
		FormData courtListUpButtonData = new FormData();
		courtListUpButtonData.top = new FormAttachment(team2CourtList, 10);
		courtListUpButtonData.left = new FormAttachment(50, -50);
		courtListUpButtonData.right = new FormAttachment(50, -15);
		courtListUpButtonData.height = 35;
		courtListUpButton.setLayoutData(courtListUpButtonData);

		courtListUpButton.setImage(loadImage("arrow_up", "arrow_up_big.png"));

		courtListUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				moveItem(team2BenchList, team2CourtList);
			}
		});

		Button courtListDownButton = new Button(team2Group, SWT.PUSH);
		FormData courtListDownButtonData = new FormData();
		courtListDownButtonData.top = new FormAttachment(team2CourtList, 10);
		courtListDownButtonData.left = new FormAttachment(50, 15);
		courtListDownButtonData.right = new FormAttachment(50, 50);
		courtListDownButtonData.height = 35;
		courtListDownButton.setLayoutData(courtListDownButtonData);

		courtListDownButton.setImage(loadImage("arrow_down", "arrow_down_big.png"));

		courtListDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				moveItem(team2CourtList, team2BenchList);
			}
		});

		Label benchLabel2 = new Label(team2Group, SWT.NONE);
		benchLabel2.setText(resources.getString("Subst.Bench"));
		FormData benchLabel2Data = new FormData();
		benchLabel2Data.top = new FormAttachment(team2CourtList, 55);
		benchLabel2Data.left = new FormAttachment(0, 10);
		benchLabel2Data.right = new FormAttachment(100, -10);
		benchLabel2Data.height = 17;
		benchLabel2.setLayoutData(benchLabel2Data);
		benchLabel2.setFont(loadFont("bold", null));

		team2BenchList = new List(team2Group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData list4Data = new FormData();
		list4Data.top = new FormAttachment(benchLabel2, 5);
		list4Data.left = new FormAttachment(0, 10);
		list4Data.right = new FormAttachment(100, -10);
		list4Data.bottom = new FormAttachment(100, -10);
		team2BenchList.setLayoutData(list4Data);
		team2BenchList.setData(conf.getInt("max_players"));

		team2BenchList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent me) {

				moveItem(team2BenchList, team2CourtList);
			}
		});
	}

	/**
	 * Hook run from the OK button and the default button. It does nothing here, so the dialog
	 * stays open unless a subclass acts.
	 */
	protected void onOK() {}

	/**
	 * Hook receiving the source list first and the target list second for every arrow click and
	 * double-click. It is empty here, so no item moves unless a subclass overrides it.
	 */
	protected void moveItem(List oldList, List newList) {}

	@Override
	public void dispose() {
		// Releases the inherited resources first, then the team colours, which this class owns
		// because SWT Color objects must be disposed explicitly.
		super.dispose();

		if (leftColor != null) {
			leftColor.dispose();
		}

		if (rightColor != null) {
			rightColor.dispose();
		}
	}

	@Override
	public boolean open() {
		// Opens the dialog through the inherited open method with a fixed 520 by 480 size.
		return super.open(new Point(520, 480), null, false, null);
	}
}

/*
 * Builds the widgets of a modal dialog for editing one game: a first tab with match details plus
 * both teams' names, coaches and colours, one roster table tab per team, and a bottom bar with
 * save and cancel buttons. Widgets are kept in protected fields so the implementing class can fill
 * and read them, and user actions are routed to the protected hook methods, which do nothing here,
 * passing team number 1 or 2 and, for roster actions, the table and its selected row. The expected
 * order is the constructor, which creates the shell, then initGUI, which creates every widget and
 * so must run before any field is used, then open. The two colour fields are shared state between
 * the colour menus, which write them, and the colour buttons' paint listeners, which read them on
 * every repaint.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.Utils;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class EditGameWindowUI extends GenericWindow
{
	/**
	 * Pixel gap between the tab folder and the shell's top, left and right edges.
	 */
	private static final int MARGIN = 2;

	/**
	 * Match-info inputs; they are only created by initMatchInfo, so they stay null until initGUI
	 * has run.
	 */
	protected Text gameNumberText, competitionText, placeText, fieldText;
	protected Text ref1Text, ref2Text, ref3Text, comissionerText;
	protected Text spectatorsText, channelText;
	/**
	 * Team inputs for the first team; the fields suffixed 2 below mirror them for the second team,
	 * with identical layout.
	 */
	protected Text teamName1Text, teamShortName1Text, coach1Text, assCoach1Text;
	protected Text teamName2Text, teamShortName2Text, coach2Text, assCoach2Text;
	protected Button color1Button, color2Button;
	protected DateTime dateText, timeText;
	protected Combo tvCombo;
	protected Table team1Roster, team2Roster;
	/**
	 * Chosen team colours; null means "no colour", in which case the matching button paints no
	 * swatch.
	 */
	protected RGB team1Color, team2Color;
	protected TabFolder tabFolder;
	protected Button saveRoster1Button, loadRoster1Button;
	protected Button saveRoster2Button, loadRoster2Button;

	/**
	 * Passes both arguments up, then assigns a new shell owned by parentShell.
	 */
	public EditGameWindowUI(final Shell parentShell, final ResourceBundle resources)
	{
		super(parentShell, resources);

		// DIALOG_TRIM gives dialog decorations and APPLICATION_MODAL blocks input to the
		// application's other windows while this shell is open.
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	/**
	 * Creates every widget, so it must be called once before open and before any protected field
	 * is read; a second call would add a second tab folder and bar to the same shell.
	 */
	public void initGUI()
	{
		// These FormData objects only take effect if the shell uses a FormLayout; attachments are
		// given as (percent of parent, pixel offset).
		tabFolder = new TabFolder(shell, SWT.NONE);
		FormData tabData = new FormData();
		tabData.top = new FormAttachment(0, MARGIN);
		// Ends the tab folder 50 pixels above the shell's bottom, leaving a 50-pixel strip for the
		// button bar.
		tabData.bottom = new FormAttachment(100, -50);
		tabData.left = new FormAttachment(0, MARGIN);
		tabData.right = new FormAttachment(100, -MARGIN);
		tabFolder.setLayoutData(tabData);

		final Composite buttons = new Composite(shell, SWT.BORDER);
		final FormData buttonData = new FormData();
		// Attaching the top to the tab folder makes the bar start exactly at the folder's bottom
		// edge and fill the remaining strip to the shell's bottom.
		buttonData.top = new FormAttachment(tabFolder);
		buttonData.bottom = new FormAttachment(100, 0);
		buttonData.left = new FormAttachment(0, 0);
		buttonData.right = new FormAttachment(100, 0);
		buttons.setLayoutData(buttonData);
		buttons.setLayout(new FormLayout());

		// Each tab's content is a Composite parented to the tab folder and then attached with
		// setControl; the contents themselves are filled in at the end of this method.
		final TabItem matchTab = new TabItem(tabFolder, SWT.NONE);
		matchTab.setText(Utils.strPad(resources.getString("Edit.MatchInfo"), 40));
		final Composite matchArea = new Composite(tabFolder, SWT.NONE);
		matchArea.setLayout(new FormLayout());
		matchTab.setControl(matchArea);

		final TabItem team1Tab = new TabItem(tabFolder, SWT.NONE);
		team1Tab.setText(Utils.strPad(resources.getString("Edit.TeamA"), 40));
		final Composite teamArea1 = new Composite(tabFolder, SWT.NONE);
		// FillLayout lets the single player group created by initTeam1 take the whole tab.
		teamArea1.setLayout(new FillLayout());
		team1Tab.setControl(teamArea1);

		final TabItem team2Tab = new TabItem(tabFolder, SWT.NONE);
		team2Tab.setText(Utils.strPad(resources.getString("Edit.TeamB"), 40));
		final Composite teamArea2 = new Composite(tabFolder, SWT.NONE);
		teamArea2.setLayout(new FillLayout());
		team2Tab.setControl(teamArea2);

		final Button createButton = new Button(buttons, SWT.PUSH);
		createButton.setText(resources.getString("Edit.Save"));
		final FormData cBuData = new FormData();
		cBuData.top = new FormAttachment(0, 4);
		cBuData.bottom = new FormAttachment(100, -4);
		// Both buttons are 200 pixels wide and are placed symmetrically around the bar's centre
		// with a 20-pixel gap; for a bar 600 wide the centre is 300, so save spans 90 to 290 and
		// cancel 310 to 510.
		cBuData.left = new FormAttachment(50, -210);
		cBuData.right = new FormAttachment(50, -10);
		createButton.setLayoutData(cBuData);

		// Makes Enter in the dialog trigger the save button, and so onSave, as well.
		shell.setDefaultButton(createButton);

		createButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Saving is left entirely to onSave; the dialog is not closed here, so closing
				// after a save is up to that hook.
				onSave();
			}
		});

		final Button cancelButton = new Button(buttons, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		final FormData canBuData = new FormData();
		canBuData.top = new FormAttachment(0, 4);
		canBuData.bottom = new FormAttachment(100, -4);
		canBuData.left = new FormAttachment(50, 10);
		canBuData.right = new FormAttachment(50, 210);
		cancelButton.setLayoutData(canBuData);

		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Cancel disposes the shell directly without calling onSave, so edits made in the
				// dialog are dropped.
				shell.dispose();
			}
		});

		// Filled after all tabs and buttons exist; the team tabs rely on nothing from the match
		// tab.
		initMatchInfo(matchArea);
		initTeam1(teamArea1);
		initTeam2(teamArea2);
	}

	/**
	 * Lays out the match tab: a match-info group over the top 59 percent and, below it, two
	 * side-by-side team groups, each taking half of the width.
	 */
	private void initMatchInfo(final Composite parent)
	{
		final Group matchInfo = new Group(parent, SWT.NONE);
		matchInfo.setText(resources.getString("Edit.MatchInfo"));
		final FormData matchData = new FormData();
		matchData.top = new FormAttachment(0, 0);
		matchData.left = new FormAttachment(0, 1);
		matchData.right = new FormAttachment(100, -1);
		matchData.bottom = new FormAttachment(59, 0);
		matchInfo.setLayoutData(matchData);
		// Five columns per row: label, input, spacer, label, input; every row below adds exactly
		// five cells, and a row that adds fewer or more shifts all following widgets into the
		// wrong columns.
		final GridLayout matchLayout = new GridLayout(5, false);
		// Zero horizontal spacing, so the gap between the two label/input pairs comes from the
		// spacer label in column 3 alone.
		matchLayout.horizontalSpacing = 0;
		matchLayout.verticalSpacing = 10;
		matchLayout.marginWidth = 10;
		matchLayout.marginHeight = 10;
		matchInfo.setLayout(matchLayout);

		Label l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("GameNumber"));
		// The 100-pixel width hints on the two first-row labels set the widths of label columns 1
		// and 4 for all rows.
		l.setLayoutData(new GridData(100, SWT.DEFAULT));
		gameNumberText = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		gameNumberText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Read-only for the user; code can still set the text.
		gameNumberText.setEditable(false);

		// The third-column spacer of the first row; its text determines the gap column's width,
		// and the later spacers have empty text.
		new Label(matchInfo, SWT.NONE).setText(Utils.strPad("", 10));

		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.DateTime"));
		l.setLayoutData(new GridData(100, SWT.DEFAULT));
		// Date and time pickers share one grid cell by being placed in a RowLayout composite.
		final Composite dateTime = new Composite(matchInfo, SWT.NONE);
		dateTime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateTime.setLayout(new RowLayout());
		dateText = new DateTime(dateTime, SWT.DATE | SWT.MEDIUM | SWT.BORDER);
		// DATE with MEDIUM and TIME with SHORT give a date picker and an hours-and-minutes picker;
		// the two are separate widgets, so a caller reads date and time from each.
		timeText = new DateTime(dateTime, SWT.TIME | SWT.SHORT | SWT.BORDER);

		new Label(matchInfo, SWT.NONE).setText(resources.getString("Start.Competition"));
		competitionText = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		competitionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) competitionText.getLayoutData()).widthHint = 180;
		new Label(matchInfo, SWT.NONE).setText("");

		new Label(matchInfo, SWT.NONE).setText(resources.getString("Edit.Place"));
		placeText = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		placeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) placeText.getLayoutData()).widthHint = 180;
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.Field"));
		fieldText = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		fieldText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(matchInfo, SWT.NONE).setText("");
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.Referee1"));
		ref1Text = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		ref1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.Referee2"));
		ref2Text = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		ref2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(matchInfo, SWT.NONE).setText("");
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.Referee3"));
		ref3Text = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		ref3Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.Comissioner"));
		comissionerText = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		comissionerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(matchInfo, SWT.NONE).setText("");
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.Spectators"));
		spectatorsText = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		spectatorsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.TV"));
		// READ_ONLY restricts the value to the four entries added here, so callers read it by
		// index 0 to 3.
		tvCombo = new Combo(matchInfo, SWT.DROP_DOWN | SWT.READ_ONLY);
		tvCombo.add(resources.getString("Edit.TV1"));
		tvCombo.add(resources.getString("Edit.TV2"));
		tvCombo.add(resources.getString("Edit.TV3"));
		tvCombo.add(resources.getString("Edit.TV4"));
		// Selecting index 0 up front keeps getSelectionIndex from returning -1 before the user
		// picks anything.
		tvCombo.select(0);
		tvCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(matchInfo, SWT.NONE).setText("");
		l = new Label(matchInfo, SWT.NONE);
		l.setText(resources.getString("Edit.TVChannel"));
		channelText = new Text(matchInfo, SWT.SINGLE | SWT.BORDER);
		channelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Top attached to matchInfo, so the team groups start right below the 59 percent line;
		// left half to 50 percent minus 1 pixel, right half from 50 percent plus 1.
		final Group team1Group = new Group(parent, SWT.NONE);
		team1Group.setText(resources.getString("Edit.Team1"));
		final FormData team1Data = new FormData();
		team1Data.top = new FormAttachment(matchInfo);
		team1Data.left = new FormAttachment(0, 1);
		team1Data.right = new FormAttachment(50, -1);
		team1Data.bottom = new FormAttachment(100, -1);
		team1Group.setLayoutData(team1Data);
		// Four columns: a label plus an input spanning three columns, or on the short-name row
		// label, input, colour label and colour button.
		final GridLayout teamLayout1 = new GridLayout(4, false);
		teamLayout1.horizontalSpacing = 10;
		teamLayout1.verticalSpacing = 10;
		teamLayout1.marginWidth = 10;
		teamLayout1.marginHeight = 10;
		team1Group.setLayout(teamLayout1);
		l = new Label(team1Group, SWT.NONE);
		l.setText(resources.getString("Edit.TeamName"));
		teamName1Text = new Text(team1Group, SWT.SINGLE | SWT.BORDER);
		teamName1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) teamName1Text.getLayoutData()).horizontalSpan = 3;

		l = new Label(team1Group, SWT.NONE);
		l.setText(resources.getString("Edit.ShortName"));
		teamShortName1Text = new Text(team1Group, SWT.SINGLE | SWT.BORDER);
		teamShortName1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l = new Label(team1Group, SWT.RIGHT);
		l.setText(resources.getString("Edit.Color"));
		color1Button = new Button(team1Group, SWT.PUSH);
		// The button's own text is only passed through Utils.strPad, which gives the button a
		// width for the colour swatch to be painted into.
		color1Button.setText(Utils.strPad("", 8));
		// Paints the team colour as a swatch inset 4 pixels; a width minus 9 spans x from 4 to
		// width minus 5, so a button 80 by 30 gets a 71 by 21 rectangle.
		color1Button.addPaintListener(new PaintListener()
		{
			public void paintControl(final PaintEvent e)
			{
				if (team1Color != null)
				{
					// An SWT Color wraps an operating-system resource, so one is created per paint
					// and disposed right after drawing; keeping it past dispose would break later
					// paints.
					final Color c = new Color(display, team1Color);
					e.gc.setBackground(c);
					e.gc.fillRectangle(4, 4, color1Button.getBounds().width - 9, color1Button.getBounds().height - 9);
					// Outlines the swatch with the GC's foreground colour on the same rectangle.
					e.gc.drawRectangle(4, 4, color1Button.getBounds().width - 9, color1Button.getBounds().height - 9);
					c.dispose();
				}
			}
		});
		// One popup menu with change and reset entries, opened both by right-click through setMenu
		// and by a left-click on the button.
		final Menu color1Menu = new Menu(shell, SWT.POP_UP);
		final MenuItem changeColor1Item = new MenuItem(color1Menu, SWT.PUSH);
		changeColor1Item.setText(resources.getString("Edit.Change"));
		changeColor1Item.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				final ColorDialog cd = new ColorDialog(shell);
				cd.setText(resources.getString("Edit.SelectColor"));
				// Seeds the dialog with the current colour, which may still be null.
				cd.setRGB(team1Color);
				final RGB rgb = cd.open();
				// ColorDialog.open returns null when the user cancels, in which case the old
				// colour stays.
				if (rgb != null)
				{
					team1Color = rgb;
					// redraw makes the paint listener run again with the new colour.
					color1Button.redraw();
				}
			}
		});

		final MenuItem resetColor1Item = new MenuItem(color1Menu, SWT.PUSH);
		resetColor1Item.setText(resources.getString("Edit.Reset"));
		resetColor1Item.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Back to null, so the next repaint draws no swatch.
				team1Color = null;
				color1Button.redraw();
			}
		});
		color1Button.setMenu(color1Menu);
		color1Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// toDisplay turns the button's bottom-left corner into screen coordinates, so the
				// menu opens directly under the button.
				color1Menu.setLocation(color1Button.toDisplay(0, color1Button.getBounds().height));
				color1Menu.setVisible(true);
			}
		});
		l = new Label(team1Group, SWT.NONE);
		l.setText(resources.getString("Edit.Coach"));
		coach1Text = new Text(team1Group, SWT.SINGLE | SWT.BORDER);
		coach1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) coach1Text.getLayoutData()).horizontalSpan = 3;
		l = new Label(team1Group, SWT.NONE);
		l.setText(resources.getString("Edit.AssistantCoaches"));
		assCoach1Text = new Text(team1Group, SWT.SINGLE | SWT.BORDER);
		assCoach1Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) assCoach1Text.getLayoutData()).horizontalSpan = 3;

		// Mirror of the first team group, attached to the right half; it uses its own layout
		// object, since an SWT layout instance is not shared between composites here.
		final Group team2Group = new Group(parent, SWT.NONE);
		team2Group.setText(resources.getString("Edit.Team2"));
		final FormData team2Data = new FormData();
		team2Data.top = new FormAttachment(matchInfo);
		team2Data.left = new FormAttachment(50, 1);
		team2Data.right = new FormAttachment(100, -1);
		team2Data.bottom = new FormAttachment(100, -1);
		team2Group.setLayoutData(team2Data);
		final GridLayout teamLayout2 = new GridLayout(4, false);
		teamLayout2.horizontalSpacing = 10;
		teamLayout2.verticalSpacing = 10;
		teamLayout2.marginWidth = 10;
		teamLayout2.marginHeight = 10;
		team2Group.setLayout(teamLayout2);
		l = new Label(team2Group, SWT.NONE);
		l.setText(resources.getString("Edit.TeamName"));
		teamName2Text = new Text(team2Group, SWT.SINGLE | SWT.BORDER);
		teamName2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) teamName2Text.getLayoutData()).horizontalSpan = 3;
		l = new Label(team2Group, SWT.NONE);
		l.setText(resources.getString("Edit.ShortName"));
		teamShortName2Text = new Text(team2Group, SWT.SINGLE | SWT.BORDER);
		teamShortName2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		l = new Label(team2Group, SWT.RIGHT);
		l.setText(resources.getString("Edit.Color"));
		color2Button = new Button(team2Group, SWT.PUSH);
		color2Button.setText(Utils.strPad("", 8));
		color2Button.addPaintListener(new PaintListener()
		{
			public void paintControl(final PaintEvent e)
			{
				if (team2Color != null)
				{
					final Color c = new Color(display, team2Color);
					e.gc.setBackground(c);
					e.gc.fillRectangle(4, 4, color2Button.getBounds().width - 9, color2Button.getBounds().height - 9);
					e.gc.drawRectangle(4, 4, color2Button.getBounds().width - 9, color2Button.getBounds().height - 9);
					c.dispose();
				}
			}
		});
		final Menu color2Menu = new Menu(shell, SWT.POP_UP);
		final MenuItem changeColor2Item = new MenuItem(color2Menu, SWT.PUSH);
		changeColor2Item.setText(resources.getString("Edit.Change"));
		changeColor2Item.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				final ColorDialog cd = new ColorDialog(shell);
				cd.setText(resources.getString("Edit.SelectColor"));
				cd.setRGB(team2Color);
				final RGB rgb = cd.open();
				if (rgb != null)
				{
					team2Color = rgb;
					color2Button.redraw();
				}
			}
		});
		final MenuItem resetColor2Item = new MenuItem(color2Menu, SWT.PUSH);
		resetColor2Item.setText(resources.getString("Edit.Reset"));
		resetColor2Item.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				team2Color = null;
				color2Button.redraw();
			}
		});
		color2Button.setMenu(color2Menu);
		color2Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				color2Menu.setLocation(color2Button.toDisplay(0, color2Button.getBounds().height));
				color2Menu.setVisible(true);
			}
		});
		l = new Label(team2Group, SWT.NONE);
		l.setText(resources.getString("Edit.Coach"));
		coach2Text = new Text(team2Group, SWT.SINGLE | SWT.BORDER);
		coach2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) coach2Text.getLayoutData()).horizontalSpan = 3;
		l = new Label(team2Group, SWT.NONE);
		l.setText(resources.getString("Edit.AssistantCoaches"));
		assCoach2Text = new Text(team2Group, SWT.SINGLE | SWT.BORDER);
		assCoach2Text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		((GridData) assCoach2Text.getLayoutData()).horizontalSpan = 3;

		// Packs each group to its preferred size once all children exist; their final position and
		// size still come from their FormData when the tab is laid out.
		matchInfo.pack();
		team1Group.pack();
		team2Group.pack();
	}

	/**
	 * Builds the first team's roster tab: a table over all but the bottom 30 pixels, with add,
	 * edit and delete buttons on the left of that strip and load and save icon buttons on the
	 * right.
	 */
	private void initTeam1(final Composite parent)
	{
		final Group playerGroup = new Group(parent, SWT.NONE);
		playerGroup.setText(resources.getString("Edit.Players"));
		playerGroup.setLayout(new FormLayout());

		// No SWT.MULTI, so at most one row is selected and getSelection()[0] is that row.
		team1Roster = new Table(playerGroup, SWT.FULL_SELECTION | SWT.BORDER);
		team1Roster.setLinesVisible(true);
		team1Roster.setHeaderVisible(true);
		final FormData tableData = new FormData();
		tableData.top = new FormAttachment(0, 0);
		tableData.left = new FormAttachment(0, 0);
		tableData.right = new FormAttachment(100, 0);
		tableData.bottom = new FormAttachment(100, -30);
		team1Roster.setLayoutData(tableData);
		// A double-click edits the selected row; without a selection it does nothing.
		team1Roster.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(final MouseEvent e)
			{
				// The length check keeps index 0 from throwing on an empty selection array.
				if (team1Roster.getSelection().length > 0)
					onEditPlayer(1, team1Roster, team1Roster.getSelection()[0]);
			}
		});
		team1Roster.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(final KeyEvent e)
			{
				// Handled on key release, so a held key fires once; Space edits and Delete removes
				// the selected row, and other keys are ignored.
				switch (e.keyCode)
				{
				case SWT.SPACE:
					if (team1Roster.getSelectionCount() > 0)
						onEditPlayer(1, team1Roster, team1Roster.getSelection()[0]);
					break;
				case SWT.DEL:
					if (team1Roster.getSelectionCount() > 0)
						onDeletePlayer(1, team1Roster, team1Roster.getSelection()[0]);
					break;
				}
			}
		});
		// Six columns in the order number, first name, last name, height, position, date of birth,
		// 540 pixels together; a TableItem's text index 0 to 5 lands in them in this order.
		TableColumn t = new TableColumn(team1Roster, SWT.NONE);
		t.setText(resources.getString("Edit.No"));
		t.setWidth(40);
		t = new TableColumn(team1Roster, SWT.NONE);
		t.setText(resources.getString("Edit.FirstName"));
		t.setWidth(130);
		t = new TableColumn(team1Roster, SWT.NONE);
		t.setText(resources.getString("Edit.LastName"));
		t.setWidth(130);
		t = new TableColumn(team1Roster, SWT.NONE);
		t.setText(resources.getString("Edit.Height"));
		t.setWidth(60);
		t = new TableColumn(team1Roster, SWT.NONE);
		t.setText(resources.getString("Edit.Position"));
		t.setWidth(90);
		t = new TableColumn(team1Roster, SWT.NONE);
		t.setText(resources.getString("Edit.Dob"));
		t.setWidth(90);

		final Button addButton = new Button(playerGroup, SWT.PUSH);
		addButton.setText(resources.getString("Edit.AddPlayer"));
		final FormData buttonData = new FormData();
		// Button row: top 2 pixels below the table and bottom 2 pixels above the group's edge, so
		// it fits the 30-pixel strip left by the table.
		buttonData.top = new FormAttachment(team1Roster, 2);
		buttonData.left = new FormAttachment(0, 0);
		// Add, edit and delete are 100 pixels wide and chained left to right with 2-pixel gaps: 0
		// to 100, 102 to 202, and 204 to 304.
		buttonData.width = 100;
		buttonData.bottom = new FormAttachment(100, -2);
		addButton.setLayoutData(buttonData);

		addButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Adding needs no selection, so only the team number and the table are passed.
				onAddPlayer(1, team1Roster);
			}
		});

		final Button editButton = new Button(playerGroup, SWT.PUSH);
		editButton.setText(resources.getString("Edit.EditPlayer"));
		final FormData button2Data = new FormData();
		button2Data.top = new FormAttachment(team1Roster, 2);
		button2Data.left = new FormAttachment(addButton, 2);
		button2Data.width = 100;
		button2Data.bottom = new FormAttachment(100, -2);
		editButton.setLayoutData(button2Data);

		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if (team1Roster.getSelection().length > 0)
					onEditPlayer(1, team1Roster, team1Roster.getSelection()[0]);
			}
		});

		final Button deleteButton = new Button(playerGroup, SWT.PUSH);
		deleteButton.setText(resources.getString("Edit.DeletePlayer"));
		final FormData button3Data = new FormData();
		button3Data.top = new FormAttachment(team1Roster, 2);
		button3Data.left = new FormAttachment(editButton, 2);
		button3Data.width = 100;
		button3Data.bottom = new FormAttachment(100, -2);
		deleteButton.setLayoutData(button3Data);

		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if (team1Roster.getSelection().length > 0)
					onDeletePlayer(1, team1Roster, team1Roster.getSelection()[0]);
			}
		});

		// Icon buttons 32 pixels wide anchored to the right edge: save 2 pixels from the edge,
		// load 2 pixels to the left of save.
		saveRoster1Button = new Button(playerGroup, SWT.PUSH);
		// The image is obtained through loadImage with a key and a file name.
		saveRoster1Button.setImage(loadImage("save_small", "save_small.png"));
		saveRoster1Button.setToolTipText(resources.getString("Edit.SaveRoster"));
		final FormData button4Data = new FormData();
		button4Data.top = new FormAttachment(team1Roster, 2);
		button4Data.right = new FormAttachment(100, -2);
		button4Data.width = 32;
		button4Data.bottom = new FormAttachment(100, -2);
		saveRoster1Button.setLayoutData(button4Data);

		saveRoster1Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				onSaveRoster(1);
			}
		});

		loadRoster1Button = new Button(playerGroup, SWT.PUSH);
		loadRoster1Button.setImage(loadImage("load_small", "load_small.png"));
		loadRoster1Button.setToolTipText(resources.getString("Edit.LoadRoster"));
		final FormData button5Data = new FormData();
		button5Data.top = new FormAttachment(team1Roster, 2);
		button5Data.right = new FormAttachment(saveRoster1Button, -2);
		button5Data.width = 32;
		button5Data.bottom = new FormAttachment(100, -2);
		loadRoster1Button.setLayoutData(button5Data);

		loadRoster1Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				onLoadRoster(1);
			}
		});
	}

	/**
	 * Same tab as initTeam1 for the second team, passing 2 as the team number; a change to either
	 * method has to be repeated in the other to keep both tabs alike.
	 */
	private void initTeam2(final Composite parent)
	{
		final Group playerGroup = new Group(parent, SWT.NONE);
		playerGroup.setText(resources.getString("Edit.Players"));
		playerGroup.setLayout(new FormLayout());

		team2Roster = new Table(playerGroup, SWT.FULL_SELECTION | SWT.BORDER);
		team2Roster.setLinesVisible(true);
		team2Roster.setHeaderVisible(true);
		final FormData tableData = new FormData();
		tableData.top = new FormAttachment(0, 0);
		tableData.left = new FormAttachment(0, 0);
		tableData.right = new FormAttachment(100, 0);
		tableData.bottom = new FormAttachment(100, -30);
		team2Roster.setLayoutData(tableData);
		team2Roster.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(final MouseEvent e)
			{
				if (team2Roster.getSelection().length > 0)
					onEditPlayer(2, team2Roster, team2Roster.getSelection()[0]);
			}
		});
		team2Roster.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(final KeyEvent e)
			{
				switch (e.keyCode)
				{
				case SWT.SPACE:
					if (team2Roster.getSelectionCount() > 0)
						onEditPlayer(2, team2Roster, team2Roster.getSelection()[0]);
					break;
				case SWT.DEL:
					if (team2Roster.getSelectionCount() > 0)
						onDeletePlayer(2, team2Roster, team2Roster.getSelection()[0]);
					break;
				}

			}
		});
		TableColumn t = new TableColumn(team2Roster, SWT.NONE);
		t.setText(resources.getString("Edit.No"));
		t.setWidth(40);
		t = new TableColumn(team2Roster, SWT.NONE);
		t.setText(resources.getString("Edit.FirstName"));
		t.setWidth(130);
		t = new TableColumn(team2Roster, SWT.NONE);
		t.setText(resources.getString("Edit.LastName"));
		t.setWidth(130);
		t = new TableColumn(team2Roster, SWT.NONE);
		t.setText(resources.getString("Edit.Height"));
		t.setWidth(60);
		t = new TableColumn(team2Roster, SWT.NONE);
		t.setText(resources.getString("Edit.Position"));
		t.setWidth(90);
		t = new TableColumn(team2Roster, SWT.NONE);
		t.setText(resources.getString("Edit.Dob"));
		t.setWidth(90);

		final Button addButton = new Button(playerGroup, SWT.PUSH);
		addButton.setText(resources.getString("Edit.AddPlayer"));
		final FormData buttonData = new FormData();
		buttonData.top = new FormAttachment(team2Roster, 2);
		buttonData.left = new FormAttachment(0, 0);
		buttonData.width = 100;
		buttonData.bottom = new FormAttachment(100, -2);
		addButton.setLayoutData(buttonData);

		addButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				onAddPlayer(2, team2Roster);
			}
		});

		final Button editButton = new Button(playerGroup, SWT.PUSH);
		editButton.setText(resources.getString("Edit.EditPlayer"));
		final FormData button2Data = new FormData();
		button2Data.top = new FormAttachment(team2Roster, 2);
		button2Data.left = new FormAttachment(addButton, 2);
		button2Data.width = 100;
		button2Data.bottom = new FormAttachment(100, -2);
		editButton.setLayoutData(button2Data);

		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if (team2Roster.getSelection().length > 0)
					onEditPlayer(2, team2Roster, team2Roster.getSelection()[0]);
			}
		});

		final Button deleteButton = new Button(playerGroup, SWT.PUSH);
		deleteButton.setText(resources.getString("Edit.DeletePlayer"));
		final FormData button3Data = new FormData();
		button3Data.top = new FormAttachment(team2Roster, 2);
		button3Data.left = new FormAttachment(editButton, 2);
		button3Data.width = 100;
		button3Data.bottom = new FormAttachment(100, -2);
		deleteButton.setLayoutData(button3Data);

		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				if (team2Roster.getSelection().length > 0)
					onDeletePlayer(2, team2Roster, team2Roster.getSelection()[0]);
			}
		});

		saveRoster2Button = new Button(playerGroup, SWT.PUSH);
		saveRoster2Button.setImage(loadImage("save_small", "save_small.png"));
		saveRoster2Button.setToolTipText(resources.getString("Edit.SaveRoster"));
		final FormData button4Data = new FormData();
		button4Data.top = new FormAttachment(team2Roster, 2);
		button4Data.right = new FormAttachment(100, -2);
		button4Data.width = 32;
		button4Data.bottom = new FormAttachment(100, -2);
		saveRoster2Button.setLayoutData(button4Data);

		saveRoster2Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				onSaveRoster(2);
			}
		});

		loadRoster2Button = new Button(playerGroup, SWT.PUSH);
		loadRoster2Button.setImage(loadImage("load_small", "load_small.png"));
		loadRoster2Button.setToolTipText(resources.getString("Edit.LoadRoster"));
		final FormData button5Data = new FormData();
		button5Data.top = new FormAttachment(team2Roster, 2);
		button5Data.right = new FormAttachment(saveRoster2Button, -2);
		button5Data.width = 32;
		button5Data.bottom = new FormAttachment(100, -2);
		loadRoster2Button.setLayoutData(button5Data);

		loadRoster2Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				onLoadRoster(2);
			}
		});
	}

	/**
	 * Called only with a selected row from the Delete key or the delete button, so item is never
	 * null when invoked from this class; does nothing here.
	 */
	@SuppressWarnings("unused")
	protected void onDeletePlayer(final int team, final Table roster, final TableItem item)
	{
		// Überschrieben in Subklasse
	}

	/**
	 * Reached from double-click, Space and the edit button, each time with the single selected
	 * row; does nothing here.
	 */
	@SuppressWarnings("unused")
	protected void onEditPlayer(final int team, final Table roster, final TableItem item)
	{
		// Überschrieben in Subklasse
	}

	/**
	 * Called from the add button with the team number and its roster table; does nothing here.
	 */
	@SuppressWarnings("unused")
	protected void onAddPlayer(final int team, final Table roster)
	{
		// Überschrieben in Subklasse
	}

	/**
	 * Called from the save button and from Enter through the default button; does nothing here,
	 * and the shell stays open afterwards.
	 */
	protected void onSave()
	{
		// Überschrieben in Subklasse
	}

	/**
	 * Receives only the team number 1 or 2, not the table; the matching roster field has to be
	 * picked from it.
	 */
	@SuppressWarnings("unused")
	protected void onSaveRoster(final int team)
	{
		// Überschrieben in Subklasse
	}

	/**
	 * Same team-number convention as onSaveRoster; the load and save button fields stay reachable
	 * for enabling or disabling them.
	 */
	@SuppressWarnings("unused")
	protected void onLoadRoster(final int team)
	{
		// Überschrieben in Subklasse
	}

	/**
	 * Delegates to GenericWindow's four-argument open and returns its boolean result unchanged;
	 * initGUI must have run first so the shell has content.
	 */
	public boolean open()
	{
		// Opens with a fixed 640 x 700 point; the other arguments are left null or false.
		return open(new Point(640, 700), null, false, null);
	}
}

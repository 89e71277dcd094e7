/*
 * Builds the SWT main window for recording a basketball game. It has a top band with the two team
 * boxes and the quarter and clock controls, two rows of action toggle buttons, a middle band with
 * player buttons on each side of a court drawing, and a bottom band with connection status and the
 * action history. initGUI creates the widgets in a fixed order, because later form attachments
 * refer to panels built earlier. Most user input is passed to protected on… hooks that are empty
 * here, so a subclass supplies the behaviour. open installs a display-wide key filter and a resize
 * handler, and dispose removes the filter and frees the team colors.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TFoulAction.TFoulType;
import de.dortaria.actions.TQuarterAction.TQuarterType;
import de.dortaria.actions.TTurnoverAction.TTurnoverType;
import de.dortaria.beans.TPlayer;
import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.CourtPainter;
import de.dortaria.gui.components.HistoryBox;
import de.dortaria.gui.components.PlayerButtonPainter;
import de.dortaria.gui.components.UpDownButton;
import de.dortaria.netcasting.ActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Declared abstract although no method is abstract: every hook below has an empty body, and a
 * concrete subclass overrides the ones it needs.
 */
public abstract class MainWindowUI extends GenericWindow {

	/**
	 * General small gap in pixels: the width filled in each team color strip, the minimum space
	 * kept below the court when the sash is dragged, the message label's top offset, the grid
	 * spacing of the connection panel and padding in the minimum window height.
	 */
	private static final int MARGIN = 8;
	/**
	 * Pixels kept between the sash and the bottom of the client area; the sash starts at this
	 * offset, is reset to it on every resize, and a drag into this band is refused.
	 */
	private static final int BOTTOM_MARGIN = 90;
	// Width to height ratio of the court drawing
	private static final double PROPORTION = 1.395;

	/*
	 * Resources
	 */
	protected Font teamNameFont;
	/**
	 * Bold 8-point system font, used for fouls and timeouts labels, hand-drawn button captions and
	 * connection status values.
	 */
	protected Font boldFont;
	protected Font quarterFont;
	protected Font clockFont;
	protected Font linkFont;
	/**
	 * Team color for the left strip; null until assigned elsewhere, in which case the strip paints
	 * nothing. Disposed in dispose, so the window owns it.
	 */
	protected Color leftColor;
	/**
	 * Same as leftColor for the right team box; also disposed in dispose.
	 */
	protected Color rightColor;
	
	/*
	 * Basketball court, player buttons and history box
	 */
	protected CourtPainter court;
	/**
	 * Display key filter; created only in open and removed again in dispose.
	 */
	private KeyHandler keyHandler;

	/*
	 * Menu
	 */
	protected Menu menuBar;
	/**
	 * End-of-game entry of the Actions menu, kept as a field unlike most menu items so other code
	 * can reach it.
	 */
	protected MenuItem eogItem;
	/**
	 * Start-of-game entry of the Actions menu, kept as a field for the same reason as eogItem.
	 */
	protected MenuItem sogItem;
	protected MenuItem resetOnlineItem;
	protected MenuItem uploadStatsItem;
	/**
	 * Check-style menu item; SWT flips its checked state on each selection, and onConnectClock
	 * runs for both states.
	 */
	protected MenuItem connectClockItem;

	/*
	 * GUI layout
	 */
	protected Composite topPanel;
	/**
	 * Group holding the left team's name, score, fouls and timeouts; onSwitchTeams swaps its
	 * layout data with topRightPanel.
	 */
	protected Composite topLeftPanel;
	/**
	 * Group holding the right team's labels; mirrors topLeftPanel.
	 */
	protected Composite topRightPanel;
	protected Composite bottomPanel;
	protected Composite actionsPanel1;
	protected Composite actionsPanel2;
	/**
	 * Holds the right column of player buttons, occupying 70% to 100% of the width until teams are
	 * switched.
	 */
	protected Composite middleRightPanel;
	/**
	 * Centre column between the two player panels; holds the message panel and the court.
	 */
	protected Composite middleMiddlePanel;
	/**
	 * Holds the left column of player buttons, occupying 0% to 30% of the width until teams are
	 * switched.
	 */
	protected Composite middleLeftPanel;
	protected Composite messagePanel;
	protected Composite courtPanel;
	/**
	 * Lower half of the centre box; laid out in exactly the same area as connectClockGroup.
	 */
	protected Group clockGroupBox;
	/**
	 * Upper half of the centre box; laid out in exactly the same area as startGameGroupBox.
	 */
	protected Group quarterGroupBox;
	/**
	 * Shares the upper half of the centre box with quarterGroupBox and holds only the start-game
	 * button.
	 */
	protected Group startGameGroupBox;
	protected Group connectionPanel;
	/**
	 * Shares the lower half of the centre box with clockGroupBox and shows the connected clock
	 * with a disconnect button.
	 */
	protected Group connectClockGroup;
	/**
	 * Horizontal divider between the middle and bottom bands; the middle panels attach their
	 * bottoms to it and the bottom panel its top, so moving it resizes both bands.
	 */
	protected Sash sash;

	/*
	 * Buttons
	 */
	protected Button endGameButton;
	protected Button nextQuarterButton;
	protected Button endQuarterButton;
	protected Button clockButton;
	protected Button cancelButton;
	protected Button team1ActionButton;
	protected Button team2ActionButton;
	protected Button team1BenchButton;
	protected Button team2BenchButton;
	protected Button assistButton;
	protected Button reboundButton;
	protected Button stealButton;
	protected Button freeThrowButton;
	protected Button turnover1Button;
	protected Button turnover2Button;
	protected Button blockButton;
	protected Button foulButton;
	protected Button subst1OneButton;
	protected Button subst1MultipleButton;
	protected Button subst2OneButton;
	protected Button subst2MultipleButton;
	/**
	 * Large-font label in the quarter group, 60 px wide at its left edge.
	 */
	protected Label quarterLabel;

	/*
	 * Textboxes
	 */
	protected Text clockText;
	/**
	 * Read-only clock display in connectClockGroup, set up like clockText.
	 */
	protected Text connectClockText;

	/*
	 * Buttons for player selection
	 */
	protected Button[] leftPlayerButtons;
	/**
	 * Five toggle buttons for the right team; see leftPlayerButtons for how their data is used.
	 */
	protected Button[] rightPlayerButtons;
	/**
	 * Eight toggle action buttons in fixed order: 0 assist, 1 free throw, 2 foul, 3 rebound, 4
	 * block, 5 bad-pass turnover, 6 ball-handling turnover, 7 steal.
	 */
	protected Button[] actionButtons;

	/*
	 * History and connection status controls
	 */
	protected HistoryBox historyBox;
	/**
	 * Label showing only an image, starting as the disconnected picture; spans two rows of the
	 * connection grid.
	 */
	protected Label statusImage;
	/**
	 * Shows failed and sent counts, starting at 0/0.
	 */
	protected Label failedSentText;
	/**
	 * Shows the upload time, starting at 0,0 s.
	 */
	protected Label avgTimeText;
	protected Label statusText;

	/*
	 * Labels
	 */
	protected Label messageLabel;
	protected Label teamNameALabel;
	protected Label teamNameBLabel;
	protected Label teamFoulsALabel;
	protected Label teamFoulsBLabel;
	protected Label teamScoreALabel;
	protected Label teamScoreBLabel;
	protected Label teamTimeoutsALabel;
	protected Label teamTimeoutsBLabel;

	/**
	 * Calls the superclass with parent and resources, then replaces the shell with a new top-level
	 * Shell that has no parent, overwriting whatever shell the superclass set.
	 */
	public MainWindowUI(Shell parent, ResourceBundle resources) {
		super(parent, resources);
		// Every widget built later is created on this shell, so it must exist before initGUI runs.
		shell = new Shell();
	}

	/**
	 * Builds the whole window; must run once after construction and before open. Fonts come first
	 * because the builders below use them, and the builders run in dependency order.
	 */
	@Override
	public void initGUI() {
		// Init custom fonts and colors
		teamNameFont = loadFont("teamName", new FontData("Arial", 12, SWT.BOLD));
		// Takes the name of the first FontData of the system font and forces 8-point bold; the
		// same key is requested again with null data for the message label.
		boldFont = loadFont("bold", new FontData(
				display.getSystemFont().getFontData()[0].getName(), 8, SWT.BOLD));
		quarterFont = loadFont("quarter", new FontData("Courier New", 20,
				SWT.BOLD));
		clockFont = loadFont("clock", new FontData("Courier New", 28, SWT.BOLD));
		linkFont = loadFont("link", new FontData("Arial", 8, SWT.BOLD));

		// The returned color is not stored in a field here.
		loadColor("orange", new RGB(219, 160, 0));

		// Event handlers
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The listener is registered only for SWT.Close, so this test always holds for
				// events it receives.
				if (event.type == SWT.Close) {
					onCloseWindow();
					// Vetoes the close so the shell stays open after onCloseWindow returns; the
					// window only goes away if that hook closes or disposes it, and without this
					// line it would close whatever the hook decided.
					event.doit = false;
				}
			}
		});

		// Create components
		initMenus();
		// Must precede every later builder: the team boxes live in its groups, the quarter and
		// clock builders fill its centre groups, and the action rows attach below topPanel.
		initTopBand();
		// Needs topLeftPanel and topRightPanel from initTopBand.
		initTeamBoxes();
		// Creates actionsPanel2, which initMiddleBand attaches to, so it must come before that
		// call.
		initActionButtons();
		initQuarterBox();
		initClockBox();
		// Creates the sash and the three middle panels, which createPlayerButtons and
		// initBottomBand use.
		initMiddleBand();
		createPlayerButtons();
		// Last, because it creates historyBox and ends with resetFocus, which needs that table.
		initBottomBand();
	}

	/**
	 * Lays out the 120 px top band as a fixed 360 px centre box with a team group stretching to
	 * each side, adds a color strip to each team group, and stacks two overlapping groups in each
	 * half of the centre box.
	 */
	private void initTopBand() {
		// Composite to host top area, occupies full width
		topPanel = new Composite(shell, SWT.NONE);

		// Band layout
		FormData fdData = new FormData();
		fdData.top = new FormAttachment(0, 0);
		fdData.right = new FormAttachment(100, 0);
		fdData.left = new FormAttachment(0, 0);
		// Fixed height regardless of window size; the middle band begins below it plus the two 40
		// px action rows.
		fdData.height = 120;
		topPanel.setLayoutData(fdData);
		topPanel.setLayout(new FormLayout());

		// Middle control
		Composite middle = new Composite(topPanel, SWT.NONE);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		// Middle box contains widgets with minimum width 360
		fd.right = new FormAttachment(50, 180);
		// With a 1000 px wide band the centre box spans 320 to 680 px, whatever the window width.
		fd.left = new FormAttachment(50, -180);
		middle.setLayoutData(fd);
		middle.setLayout(new FormLayout());

		// Box with left team information
		topLeftPanel = new Group(topPanel, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		// Ends one pixel before the centre box, and the right group starts one pixel after it,
		// leaving a small gap on each side.
		fd.right = new FormAttachment(middle, -1);
		fd.left = new FormAttachment(0, 1);
		topLeftPanel.setLayoutData(fd);
		topLeftPanel.setLayout(new FormLayout());

		// Left color
		Composite leftColorRect = new Composite(topLeftPanel, SWT.NONE);
		fd = new FormData();
		// Negative top and positive bottom offsets stretch the strip 6 px above and 2 px below the
		// group's client area, so it runs close to the group's border.
		fd.top = new FormAttachment(0, -6);
		fd.bottom = new FormAttachment(100, 2);
		fd.left = new FormAttachment(0, 8);
		// Nine pixels wide: the paint fills columns 0 to 7 (MARGIN) and draws black lines at
		// columns 0 and 8.
		fd.width = 9;
		leftColorRect.setLayoutData(fd);
		leftColorRect.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Until a color is assigned the strip stays blank rather than failing on a null
				// background.
				if (leftColor == null) {
					return;
				}

				Composite widget = (Composite) e.widget;

				// Black is only the line color; the fill uses the team color set as background.
				e.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				e.gc.setBackground(leftColor);
				// Fills MARGIN pixels, so with width 9 the right border line at column 8 lies just
				// outside the fill.
				e.gc.fillRectangle(0, 0, MARGIN, widget.getBounds().height);
				e.gc.drawLine(0, 0, 0, widget.getBounds().height);
				e.gc.drawLine(widget.getBounds().width - 1, 0,
						widget.getBounds().width - 1, widget.getBounds().height);
			}
		});

		// Box with right team information
		topRightPanel = new Group(topPanel, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(middle, 1);
		fd.right = new FormAttachment(100, -1);
		topRightPanel.setLayoutData(fd);
		topRightPanel.setLayout(new FormLayout());

		// Right color
		Composite rightColorRect = new Composite(topRightPanel, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(0, -6);
		fd.bottom = new FormAttachment(100, 2);
		// Mirrors the left strip: 8 px in from the right edge instead of the left.
		fd.right = new FormAttachment(100, -8);
		fd.width = 9;
		rightColorRect.setLayoutData(fd);
		rightColorRect.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (rightColor == null) {
					return;
				}

				Composite widget = (Composite) e.widget;

				e.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				e.gc.setBackground(rightColor);
				e.gc.fillRectangle(0, 0, MARGIN, widget.getBounds().height);
				e.gc.drawLine(0, 0, 0, widget.getBounds().height);
				e.gc.drawLine(widget.getBounds().width - 1, 0,
						widget.getBounds().width - 1, widget.getBounds().height);
			}
		});

		// Quarter box
		quarterGroupBox = new Group(middle, SWT.NONE);
		quarterGroupBox.setText(resources.getString("Quarter"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(50, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		quarterGroupBox.setLayoutData(fd);
		quarterGroupBox.setLayout(new FormLayout());

		// Start game box
		startGameGroupBox = new Group(middle, SWT.NONE);
		// Uses the same title as quarterGroupBox and the same top half of the centre box.
		startGameGroupBox.setText(resources.getString("Quarter"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(50, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		startGameGroupBox.setLayoutData(fd);
		// FillLayout lets its single start button cover the whole group.
		startGameGroupBox.setLayout(new FillLayout());

		// Clock Box
		clockGroupBox = new Group(middle, SWT.NONE);
		clockGroupBox.setText(resources.getString("Main.GameClock"));
		fd = new FormData();
		// Lower half of the centre box, below the quarter group.
		fd.top = new FormAttachment(50, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		clockGroupBox.setLayoutData(fd);
		clockGroupBox.setLayout(new FormLayout());

		// Connect clock Box
		connectClockGroup = new Group(middle, SWT.NONE);
		// Occupies exactly the same lower half as clockGroupBox.
		connectClockGroup.setText(resources.getString("AppSubtitle3"));
		fd = new FormData();
		fd.top = new FormAttachment(50, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		connectClockGroup.setLayoutData(fd);
		connectClockGroup.setLayout(new FormLayout());
	}

	/**
	 * Fills the two team groups with a name, a score, a fouls line and a timeouts line stacked top
	 * to bottom; both sides use identical attachments so they mirror each other.
	 */
	private void initTeamBoxes() {
		// Score Label custom paint
		PaintListener scorePaint = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Smooths the rounded corners of the score background.
				e.gc.setAntialias(SWT.ON);
				e.gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
				e.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				// Black rounded rectangle 102 by 45 px with 10 px corner arcs, matching the score
				// label's 102 px width (50% minus 51 to 50% plus 51) and 45 px height.
				e.gc.fillRoundRectangle(0, 0, 102, 45, 10, 10);
			}
		};

		// Team label
		teamNameALabel = new Label(topLeftPanel, SWT.NONE);
		FormData fdData = new FormData();
		// Name sits 4% down the group and spans the middle 80% of its width.
		fdData.top = new FormAttachment(4, 0);
		fdData.left = new FormAttachment(10, 0);
		fdData.right = new FormAttachment(90, 0);
		fdData.height = 20;
		teamNameALabel.setLayoutData(fdData);
		teamNameALabel.setAlignment(SWT.CENTER);
		teamNameALabel.setFont(teamNameFont);

		// Score label A
		teamScoreALabel = new Label(topLeftPanel, SWT.NONE);
		fdData = new FormData();
		// Score sits directly under the name label and is centred with a fixed 102 px width.
		fdData.top = new FormAttachment(teamNameALabel, 0);
		fdData.left = new FormAttachment(50, -51);
		fdData.right = new FormAttachment(50, 51);
		fdData.height = 45;
		teamScoreALabel.setLayoutData(fdData);
		teamScoreALabel.setAlignment(SWT.CENTER);
		// The same listener instance serves both score labels, since it only uses sizes and no
		// per-label state.
		teamScoreALabel.addPaintListener(scorePaint);

		// Fouls label A
		teamFoulsALabel = new Label(topLeftPanel, SWT.NONE);
		fdData = new FormData();
		// Four pixels of space below the score box.
		fdData.top = new FormAttachment(teamScoreALabel, 4);
		fdData.left = new FormAttachment(10, 0);
		fdData.right = new FormAttachment(90, 0);
		teamFoulsALabel.setLayoutData(fdData);
		teamFoulsALabel.setAlignment(SWT.CENTER);
		teamFoulsALabel.setFont(boldFont);

		// Time Outs label A
		teamTimeoutsALabel = new Label(topLeftPanel, SWT.NONE);
		fdData = new FormData();
		// Timeouts line sits directly under the fouls line.
		fdData.top = new FormAttachment(teamFoulsALabel, 0);
		fdData.left = new FormAttachment(10, 0);
		fdData.right = new FormAttachment(90, 0);
		teamTimeoutsALabel.setLayoutData(fdData);
		teamTimeoutsALabel.setAlignment(SWT.CENTER);
		teamTimeoutsALabel.setFont(boldFont);

		// Team label B
		teamNameBLabel = new Label(topRightPanel, SWT.NONE);
		fdData = new FormData();
		fdData.top = new FormAttachment(4, 0);
		fdData.left = new FormAttachment(10, 0);
		fdData.right = new FormAttachment(90, 0);
		fdData.height = 20;
		teamNameBLabel.setLayoutData(fdData);
		teamNameBLabel.setAlignment(SWT.CENTER);
		teamNameBLabel.setFont(teamNameFont);

		// Score label B
		teamScoreBLabel = new Label(topRightPanel, SWT.NONE);
		fdData = new FormData();
		// Placed like the left side, under the right team's name.
		fdData.top = new FormAttachment(teamNameBLabel, 0);
		fdData.left = new FormAttachment(50, -51);
		fdData.right = new FormAttachment(50, 51);
		fdData.height = 45;
		teamScoreBLabel.setLayoutData(fdData);
		teamScoreBLabel.setAlignment(SWT.CENTER);
		teamScoreBLabel.addPaintListener(scorePaint);

		// Fouls label B
		teamFoulsBLabel = new Label(topRightPanel, SWT.NONE);
		fdData = new FormData();
		fdData.top = new FormAttachment(teamScoreBLabel, 4);
		fdData.left = new FormAttachment(10, 0);
		fdData.right = new FormAttachment(90, 0);
		teamFoulsBLabel.setLayoutData(fdData);
		teamFoulsBLabel.setAlignment(SWT.CENTER);
		teamFoulsBLabel.setFont(boldFont);

		// Time Outs label B
		teamTimeoutsBLabel = new Label(topRightPanel, SWT.NONE);
		fdData = new FormData();
		fdData.top = new FormAttachment(teamFoulsBLabel, 0);
		fdData.left = new FormAttachment(10, 0);
		fdData.right = new FormAttachment(90, 0);
		teamTimeoutsBLabel.setLayoutData(fdData);
		teamTimeoutsBLabel.setAlignment(SWT.CENTER);
		teamTimeoutsBLabel.setFont(boldFont);
	}

	/**
	 * Builds a menu bar with four cascades, Game, Actions, Reports and Help; each item only calls
	 * a hook, apart from Switch teams.
	 */
	private void initMenus() {
		// Menu and event handlers
		menuBar = new Menu(shell, SWT.BAR);
		// Without this call the bar would exist but not appear on the shell.
		shell.setMenuBar(menuBar);

		// Main menu
		MenuItem gameItem = new MenuItem(menuBar, SWT.CASCADE);
		gameItem.setText(resources.getString("Main.Game"));
		// Drop-down menus are created on the shell and then hung on their cascade item with
		// setMenu.
		Menu gameMenu = new Menu(shell, SWT.DROP_DOWN);
		gameItem.setMenu(gameMenu);

		MenuItem mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.EditActions"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onEditActions();
			}
		});

		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.EditMatchInfo"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onEditMatchInfo();
			}
		});

		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.EditConfig"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onEditConfig();
			}
		});

		new MenuItem(gameMenu, SWT.SEPARATOR);
		// Check item; the disconnect button in connectClockGroup calls the same onConnectClock
		// hook.
		connectClockItem = new MenuItem(gameMenu, SWT.CHECK);
		connectClockItem.setText(resources.getString("Main.ConnectClock"));
		connectClockItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onConnectClock();
			}
		});

		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("TV.Settings"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onEditTV();
			}
		});

		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Start.VideoAnalysis"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onVideoAnalysis();
			}
		});

		new MenuItem(gameMenu, SWT.SEPARATOR);
		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.SwitchTeams"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Goes to the private onSwitchTeams, which does the layout swap itself rather than
				// leaving it to a subclass.
				onSwitchTeams();
			}
		});

		uploadStatsItem = new MenuItem(gameMenu, SWT.PUSH);
		uploadStatsItem.setText(resources.getString("Main.UploadStats"));
		uploadStatsItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onUploadStatistics();
			}
		});

		resetOnlineItem = new MenuItem(gameMenu, SWT.PUSH);
		resetOnlineItem.setText(resources.getString("Main.ResetStats"));
		resetOnlineItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onResetOnline();
			}
		});

		new MenuItem(gameMenu, SWT.SEPARATOR);
		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Start.ExportGame"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onExportGame();
			}
		});

		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.CloseWindow"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same hook as the shell's close button, which additionally vetoes the close.
				onCloseWindow();
			}
		});

		mItem = new MenuItem(gameMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.QuitProgram"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onQuitProgram();
			}
		});

		// Actions menu
		MenuItem actionsItem = new MenuItem(menuBar, SWT.CASCADE);
		actionsItem.setText(resources.getString("Main.Actions"));
		Menu actionsMenu = new Menu(shell, SWT.DROP_DOWN);
		actionsItem.setMenu(actionsMenu);

		mItem = new MenuItem(actionsMenu, SWT.PUSH);
		// A leading ampersand in SWT menu text marks the next character as the mnemonic, so the
		// first letter of each translated action becomes its key; the Game and Reports menus do
		// not do this.
		mItem.setText('&' + resources.getString("Assist"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Menu and toolbar paths both pass false, so the hook cannot tell them apart by
				// this argument.
				onAssist(false);
			}
		});

		mItem = new MenuItem(actionsMenu, SWT.PUSH);
		mItem.setText('&' + resources.getString("FreeThrow"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFreeThrow(false);
			}
		});

		mItem = new MenuItem(actionsMenu, SWT.CASCADE);
		mItem.setText('&' + resources.getString("Foul"));
		// Cascade with the four foul kinds; the toolbar's arrow popup offers the same four.
		Menu foulMenu = new Menu(shell, SWT.DROP_DOWN);
		mItem.setMenu(foulMenu);

		MenuItem subItem = new MenuItem(foulMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Personal"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Personal, false);
			}
		});

		subItem = new MenuItem(foulMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Technical"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Technical, false);
			}
		});

		subItem = new MenuItem(foulMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Unsportsmanlike"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Unsportsmanlike, false);
			}
		});

		subItem = new MenuItem(foulMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Disqualifying"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Disqualifying, false);
			}
		});

		mItem = new MenuItem(actionsMenu, SWT.PUSH);
		mItem.setText('&' + resources.getString("Rebound"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onRebound(false);
			}
		});

		mItem = new MenuItem(actionsMenu, SWT.PUSH);
		mItem.setText('&' + resources.getString("Block"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onBlock(false);
			}
		});

		mItem = new MenuItem(actionsMenu, SWT.CASCADE);
		mItem.setText('&' + resources.getString("Turnover"));
		// Cascade with all ten turnover kinds, including the two that also have their own toolbar
		// buttons.
		Menu toMenu = new Menu(shell, SWT.DROP_DOWN);
		mItem.setMenu(toMenu);

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("BadPass"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.BadPass, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("BallHandling"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.BallHandling, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("OutOfBounds"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.OutOfBounds, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Travelling"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Travelling, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Secs3"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs3, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Secs5"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs5, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Secs8"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs8, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Secs24"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs24, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("BackCourt"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.BackCourt, false);
			}
		});

		subItem = new MenuItem(toMenu, SWT.PUSH);
		subItem.setText('&' + resources.getString("Other"));
		subItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Other, false);
			}
		});

		mItem = new MenuItem(actionsMenu, SWT.PUSH);
		mItem.setText('&' + resources.getString("Steal"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSteal(false);
			}
		});

		new MenuItem(actionsMenu, SWT.SEPARATOR);
		mItem = new MenuItem(actionsMenu, SWT.PUSH);
		// Calls the same hook as both multiple-substitution buttons.
		mItem.setText('&' + resources.getString("Substitution"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSubstituteMultiple();
			}
		});

		sogItem = new MenuItem(actionsMenu, SWT.PUSH);
		sogItem.setText(resources.getString("StartOfGame"));
		sogItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same quarter change as the start-game button in startGameGroupBox.
				onQuarterChanged(TQuarterType.StartGame);
			}
		});

		eogItem = new MenuItem(actionsMenu, SWT.PUSH);
		eogItem.setText(resources.getString("EndOfGame"));
		eogItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same quarter change as endGameButton.
				onQuarterChanged(TQuarterType.EndGame);
			}
		});

		// Reports menu
		MenuItem reportsItem = new MenuItem(menuBar, SWT.CASCADE);
		reportsItem.setText(resources.getString("Main.Reports"));
		Menu reportsMenu = new Menu(shell, SWT.DROP_DOWN);
		reportsItem.setMenu(reportsMenu);

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.Rosters"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onReportRosters();
			}
		});

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.Boxscore"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// False here; the print button in the quarter group passes true.
				onReportBoxscore(false);
			}
		});

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.PlayByPlay"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onReportPlayByPlay();
			}
		});

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.TeamComparison"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onReportComparison();
			}
		});

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.LineupEfficiency"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onReportLineup();
			}
		});

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.ShotChart"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onReportShotChart();
			}
		});

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.ScoreDevelopment"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onReportScoreDevelopment();
			}
		});

		mItem = new MenuItem(reportsMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.PlayerEvaluation"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onReportPlayerEvaluation();
			}
		});

		// Help menu
		MenuItem helpItem = new MenuItem(menuBar, SWT.CASCADE);
		helpItem.setText(resources.getString("Main.Help"));
		Menu helpMenu = new Menu(shell, SWT.DROP_DOWN);
		helpItem.setMenu(helpMenu);

		mItem = new MenuItem(helpMenu, SWT.PUSH);
		mItem.setText(resources.getString("Main.About"));
		mItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onAbout();
			}
		});
	}

	/**
	 * Fills the quarter group left to right: label 60 px, next quarter 80 px, end quarter 80 px,
	 * timeout 72 px, print taking the rest; end game is given the same slot as end quarter.
	 */
	private void initQuarterBox() {
		// Quarter label
		quarterLabel = new Label(quarterGroupBox, SWT.CENTER);
		quarterLabel.setFont(quarterFont);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -5);
		fd.left = new FormAttachment(0, 0);
		fd.width = 60;
		quarterLabel.setLayoutData(fd);

		// Next quarter button
		nextQuarterButton = new Button(quarterGroupBox, SWT.PUSH);
		// Image is looked up by key and file name; the caption is drawn by the paint listener
		// rather than set as button text.
		nextQuarterButton.setImage(loadImage("next_quarter", "next_quarter.gif"));
		nextQuarterButton.setToolTipText(resources.getString("Main.NextQuarter"));
		nextQuarterButton.setAlignment(SWT.LEFT);
		nextQuarterButton.setFont(boldFont);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(quarterLabel, 0);
		fd.width = 80;
		nextQuarterButton.setLayoutData(fd);

		// Draws the caption by hand over the button, so the disabled state must be imitated by
		// switching to the shadow color.
		nextQuarterButton.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setFont(boldFont);
				if (((Button) e.widget).isEnabled()) {
					e.gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				} else {
					e.gc.setForeground(display
							.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				}
				// Drawn at a fixed point 25,8 regardless of button size, with a transparent
				// background.
				e.gc.drawText(resources.getString("Main.NextQuarterN"), 25, 8, true);
			}
		});

		nextQuarterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Starts the next quarter; the other quarter buttons send EndQuarter, EndGame and
				// StartGame.
				onQuarterChanged(TQuarterType.StartQuarter);
			}
		});

		// End quarter button
		endQuarterButton = new Button(quarterGroupBox, SWT.PUSH);
		endQuarterButton.setImage(loadImage("end_quarter", "end_quarter.gif"));
		endQuarterButton.setToolTipText(resources.getString("Main.EndQuarter"));
		endQuarterButton.setAlignment(SWT.LEFT);
		endQuarterButton.setFont(boldFont);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(nextQuarterButton, 0);
		fd.width = 80;
		endQuarterButton.setLayoutData(fd);

		endQuarterButton.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setFont(boldFont);
				if (((Button) e.widget).isEnabled()) {
					e.gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				} else {
					e.gc.setForeground(display
							.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				}
				e.gc.drawText(resources.getString("Main.EndQuarterN"), 25, 8, true);
			}
		});

		endQuarterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onQuarterChanged(TQuarterType.EndQuarter);
			}
		});

		// End game button
		endGameButton = new Button(quarterGroupBox, SWT.PUSH);
		endGameButton.setImage(loadImage("end_game", "end_game.gif"));
		endGameButton.setAlignment(SWT.LEFT);
		endGameButton.setFont(boldFont);
		endGameButton.setToolTipText(resources.getString("Main.EndGame"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		// Attached to nextQuarterButton just like endQuarterButton, so the two occupy the same 80
		// px slot.
		fd.left = new FormAttachment(nextQuarterButton, 0);
		fd.width = 80;
		endGameButton.setLayoutData(fd);

		// Unlike the next and end quarter captions, this one is always drawn in the current
		// foreground color, whether the button is enabled or not.
		endGameButton.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setFont(boldFont);
				e.gc.drawText(resources.getString("Main.EndGameN"), 32, 8, true);
			}
		});

		endGameButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onQuarterChanged(TQuarterType.EndGame);
			}
		});

		Button timeoutButton = new Button(quarterGroupBox, SWT.PUSH);
		timeoutButton.setImage(loadImage("timeout", "timeout.gif"));
		timeoutButton.setToolTipText(resources.getString("Timeout"));
		timeoutButton.setAlignment(SWT.LEFT);
		timeoutButton.setFont(boldFont);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		// Attached after endQuarterButton, so it follows the shared end-quarter and end-game slot.
		fd.left = new FormAttachment(endQuarterButton, 0);
		fd.width = 72;
		timeoutButton.setLayoutData(fd);
		timeoutButton.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setFont(boldFont);
				e.gc.drawText(resources.getString("Main.TimeoutN"), 25, 8, true);
			}
		});

		timeoutButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTimeout();
			}
		});

		Button printButton = new Button(quarterGroupBox, SWT.PUSH);
		printButton.setImage(loadImage("print", "print.gif"));
		printButton.setToolTipText(resources.getString("Main.Print"));
		printButton.setAlignment(SWT.LEFT);
		printButton.setFont(boldFont);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(timeoutButton, 0);
		// With the 360 px centre box, the fixed widths 60+80+80+72=292 px leave print whatever
		// client width the group has left.
		fd.right = new FormAttachment(100, 0);
		printButton.setLayoutData(fd);
		printButton.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setFont(boldFont);
				// Drawn lower than the others, at y 16 instead of 8.
				e.gc.drawText(resources.getString("Main.Print"), 23, 16, true);
			}
		});

		printButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// True asks for printing; the Reports menu passes false for the same report.
				onReportBoxscore(true);
			}
		});

		// Start game button
		Button startButton = new Button(startGameGroupBox, SWT.PUSH);
		// Unlike the other quarter buttons, this one uses real button text.
		startButton.setImage(loadImage("next_quarter", "next_quarter.gif"));
		startButton.setFont(boldFont);
		startButton.setText(resources.getString("Main.StartGame"));
		startButton.setFont(boldFont);
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onQuarterChanged(TQuarterType.StartGame);
			}
		});
	}

	/**
	 * Builds the clock row as minute arrows, read-only clock text, second arrows, an edit button
	 * and a start/stop toggle, plus the connected-clock row with its disconnect button.
	 */
	private void initClockBox() {
		// Up/down buttons for the clock minutes
		UpDownButton minutesButton = new UpDownButton(clockGroupBox);
		FormData fdData = new FormData();
		fdData.top = new FormAttachment(0, 3);
		fdData.left = new FormAttachment(0, 5);
		fdData.bottom = new FormAttachment(100, -3);
		fdData.width = 20;
		minutesButton.setLayoutData(fdData);

		minutesButton.setUpListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Up sends minus 60 seconds and down sends plus 60; the keyboard shortcuts use the
				// opposite signs for Page Up and Page Down.
				onClockAdjust(-60);
			}
		});

		minutesButton.setDownListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onClockAdjust(60);
			}
		});

		// Clock text box
		clockText = new Text(clockGroupBox, SWT.BORDER);
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 3);
		// Attaches to the control returned by getComponent, since the attachment needs a widget
		// and UpDownButton is used through that control.
		fdData.left = new FormAttachment(minutesButton.getComponent(), 0);
		fdData.bottom = new FormAttachment(100, -3);
		fdData.width = 110;
		clockText.setLayoutData(fdData);
		clockText.setFont(clockFont);
		// Starts at 00:00 and is not editable by the user; subclasses change the time through the
		// hooks.
		clockText.setText("00:00");
		clockText.setEditable(false);

		// Any focus landing on the clock is handed to the history table right away, so the
		// read-only text never keeps the focus.
		clockText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				resetFocus();
			}
		});

		// Up/down buttons for the clock seconds
		UpDownButton secondsButton = new UpDownButton(clockGroupBox);
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 3);
		fdData.left = new FormAttachment(clockText, 0);
		fdData.bottom = new FormAttachment(100, -3);
		fdData.width = 20;
		secondsButton.setLayoutData(fdData);

		secondsButton.setUpListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Second arrows step by 1 second with the same sign convention as the minute
				// arrows.
				onClockAdjust(-1);
			}
		});

		secondsButton.setDownListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onClockAdjust(1);
			}
		});

		// Button that opens the edit clock dialog
		Button editButton = new Button(clockGroupBox, SWT.PUSH);
		editButton.setToolTipText(resources.getString("Main.EditClock"));
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 2);
		fdData.left = new FormAttachment(secondsButton.getComponent(), 0);
		fdData.bottom = new FormAttachment(100, -2);
		fdData.width = 20;
		editButton.setLayoutData(fdData);
		editButton.setFont(boldFont);
		// Three dots as a compact caption, 20 px wide like the arrow columns.
		editButton.setText("...");

		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onClockEdit();
			}
		});

		// Start/Stop clock button
		clockButton = new Button(clockGroupBox, SWT.TOGGLE);
		clockButton.setToolTipText(resources.getString("Main.SSClock"));
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 2);
		// Starts 10 px after the edit button and stretches to 5 px from the group's right edge.
		fdData.left = new FormAttachment(editButton, 10);
		fdData.bottom = new FormAttachment(100, -2);
		fdData.right = new FormAttachment(100, -5);
		clockButton.setLayoutData(fdData);
		clockButton.setImage(loadImage("start_clock", "start_clock.gif"));
		clockButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onClockStartStop();
			}
		});

		// Connect clock text box
		connectClockText = new Text(connectClockGroup, SWT.BORDER);
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 3);
		fdData.left = new FormAttachment(0, 5);
		fdData.bottom = new FormAttachment(100, -3);
		fdData.width = 110;
		connectClockText.setLayoutData(fdData);
		connectClockText.setFont(clockFont);
		connectClockText.setText("00:00");
		connectClockText.setEditable(false);

		// Same focus hand-off as clockText.
		connectClockText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				resetFocus();
			}
		});

		// Disconnect clock button
		Button disconnectButton = new Button(connectClockGroup, SWT.PUSH);
		disconnectButton.setImage(loadImage("cancel", "cancel.png"));
		disconnectButton.setText(resources.getString("Start.Disconnect"));
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 3);
		fdData.left = new FormAttachment(connectClockText, 5);
		fdData.bottom = new FormAttachment(100, -3);
		fdData.right = new FormAttachment(100, -5);
		disconnectButton.setLayoutData(fdData);
		disconnectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same hook as the check item in the Game menu.
				onConnectClock();
			}
		});
	}

	/**
	 * Builds two 40 px rows of toggle buttons under the top band; each row uses FillLayout so its
	 * four cells share the width equally, and each split button is a composite holding a main
	 * button and a 20 px arrow that opens a popup menu.
	 */
	private void initActionButtons() {
		// Filled by index below; the order is fixed and must match any code that iterates it.
		actionButtons = new Button[8];

		// Top action panel
		actionsPanel1 = new ToolBar(shell, SWT.NONE);
		FormData fdData = new FormData();
		// Two pixels below the top band.
		fdData.top = new FormAttachment(topPanel, 2);
		fdData.right = new FormAttachment(100, 0);
		fdData.left = new FormAttachment(0, 0);
		fdData.height = 40;
		actionsPanel1.setLayoutData(fdData);
		actionsPanel1.setLayout(new FillLayout());

		// Assist button
		assistButton = new Button(actionsPanel1, SWT.TOGGLE);
		assistButton.setText(resources.getString("Assist"));
		assistButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onAssist(false);
			}
		});
		actionButtons[0] = assistButton;

		// Free throw button
		freeThrowButton = new Button(actionsPanel1, SWT.TOGGLE);
		freeThrowButton.setText(resources.getString("FreeThrow"));
		freeThrowButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFreeThrow(false);
			}
		});
		actionButtons[1] = freeThrowButton;

		// Foul button
		final Composite fouls = new Composite(actionsPanel1, SWT.NONE);
		fouls.setLayout(new FormLayout());
		final Button foulExpand = new Button(fouls, SWT.ARROW | SWT.DOWN);
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 0);
		fdData.right = new FormAttachment(100, 0);
		fdData.bottom = new FormAttachment(100, 0);
		fdData.width = 20;
		foulExpand.setLayoutData(fdData);

		// Popup built once and reused each time the arrow is pressed.
		final Menu foulMenu = new Menu(shell, SWT.POP_UP);
		MenuItem fmi = new MenuItem(foulMenu, SWT.PUSH);
		fmi.setText(resources.getString("Personal"));
		fmi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Personal, false);
			}
		});

		fmi = new MenuItem(foulMenu, SWT.PUSH);
		fmi.setText(resources.getString("Technical"));
		fmi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Technical, false);
			}
		});

		fmi = new MenuItem(foulMenu, SWT.PUSH);
		fmi.setText(resources.getString("Unsportsmanlike"));
		fmi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Unsportsmanlike, false);
			}
		});

		fmi = new MenuItem(foulMenu, SWT.PUSH);
		fmi.setText(resources.getString("Disqualifying"));
		fmi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onFoul(TFoulType.Disqualifying, false);
			}
		});

		foulExpand.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Converts the arrow's bottom-left corner to screen coordinates so the popup opens
				// directly beneath it.
				foulMenu.setLocation(foulExpand.toDisplay(0, foulExpand
						.getBounds().height));
				foulMenu.setVisible(true);
			}
		});

		foulButton = new Button(fouls, SWT.TOGGLE);
		foulButton.setText(resources.getString("Foul"));
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 0);
		fdData.right = new FormAttachment(foulExpand, 0);
		fdData.left = new FormAttachment(0, 0);
		fdData.bottom = new FormAttachment(100, 0);
		foulButton.setLayoutData(fdData);

		foulButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The main part always records a personal foul; other kinds come only from the
				// arrow popup or the menu bar.
				onFoul(TFoulType.Personal, false);
			}
		});
		actionButtons[2] = foulButton;

		// Rebound button
		reboundButton = new Button(actionsPanel1, SWT.TOGGLE);
		reboundButton.setText(resources.getString("Rebound"));
		reboundButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onRebound(false);
			}
		});
		actionButtons[3] = reboundButton;

		// Second action panel
		actionsPanel2 = new ToolBar(shell, SWT.NONE);
		fdData = new FormData();
		// Second row directly under the first, with no gap.
		fdData.top = new FormAttachment(actionsPanel1, 0);
		fdData.right = new FormAttachment(100, 0);
		fdData.left = new FormAttachment(0, 0);
		fdData.height = 40;
		actionsPanel2.setLayoutData(fdData);
		actionsPanel2.setLayout(new FillLayout());

		// Block button
		blockButton = new Button(actionsPanel2, SWT.TOGGLE);
		blockButton.setText(resources.getString("Block"));
		blockButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onBlock(false);
			}
		});
		actionButtons[4] = blockButton;

		// Turnover sub-menu
		final Menu toMenu = new Menu(shell, SWT.POP_UP);
		MenuItem mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("OutOfBounds"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.OutOfBounds, false);
			}
		});

		mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("Travelling"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Travelling, false);
			}
		});

		mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("Secs3"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs3, false);
			}
		});

		mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("Secs5"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs5, false);
			}
		});

		mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("Secs8"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs8, false);
			}
		});

		mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("Secs24"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Secs24, false);
			}
		});

		mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("BackCourt"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.BackCourt, false);
			}
		});

		mi = new MenuItem(toMenu, SWT.PUSH);
		mi.setText(resources.getString("Other"));
		mi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.Other, false);
			}
		});

		turnover1Button = new Button(actionsPanel2, SWT.TOGGLE);
		// Caption combines two resource strings, giving the form Turnover (kind).
		turnover1Button.setText(String.format("%s (%s)", resources
				.getString("Turnover"), resources.getString("BadPass")));
		turnover1Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.BadPass, false);
			}
		});
		actionButtons[5] = turnover1Button;

		// Split button like the foul one: the main part records ball handling, the arrow opens the
		// eight-item popup.
		Composite turnovers2 = new Composite(actionsPanel2, SWT.NONE);
		turnovers2.setLayout(new FormLayout());
		final Button turnoverExpand = new Button(turnovers2, SWT.ARROW | SWT.DOWN);
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 0);
		fdData.right = new FormAttachment(100, 0);
		fdData.bottom = new FormAttachment(100, 0);
		fdData.width = 20;
		turnoverExpand.setLayoutData(fdData);
		turnoverExpand.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toMenu.setLocation(turnoverExpand.toDisplay(0, turnoverExpand
						.getBounds().height));
				toMenu.setVisible(true);
			}
		});

		turnover2Button = new Button(turnovers2, SWT.TOGGLE);
		turnover2Button.setText(String.format("%s (%s)", resources
				.getString("Turnover"), resources.getString("BallHandling")));
		fdData = new FormData();
		fdData.top = new FormAttachment(0, 0);
		fdData.right = new FormAttachment(turnoverExpand, 0);
		fdData.left = new FormAttachment(0, 0);
		fdData.bottom = new FormAttachment(100, 0);
		turnover2Button.setLayoutData(fdData);
		turnover2Button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTurnover(TTurnoverType.BallHandling, false);
			}
		});
		// Index 6 is this composite's inner toggle, not the composite itself.
		actionButtons[6] = turnover2Button;

		// Steal button
		stealButton = new Button(actionsPanel2, SWT.TOGGLE);
		stealButton.setText(resources.getString("Steal"));
		stealButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSteal(false);
			}
		});
		actionButtons[7] = stealButton;
	}

	/**
	 * Creates the sash 90 px above the bottom, three columns at 0–30%, 30–70% and 70–100% between
	 * actionsPanel2 and the sash, and in the centre column a message bar above the court.
	 */
	private void initMiddleBand() {
		sash = new Sash(shell, SWT.HORIZONTAL | SWT.BOTTOM);
		FormData fd = new FormData();
		fd.bottom = new FormAttachment(100, -BOTTOM_MARGIN);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		sash.setLayoutData(fd);

		sash.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Accepts a drag only if the new y lies below the court's bottom plus MARGIN and
				// above the bottom margin; for example with middle panel at 202, court at 30 and
				// 280 high, and client height 750, only 521 to 659 is allowed, and a drop at 600
				// sets the offset to -150.
				if (event.y > middleMiddlePanel.getBounds().y
						+ courtPanel.getBounds().height + MARGIN
						+ courtPanel.getBounds().y
						&& event.y < shell.getClientArea().height
								- BOTTOM_MARGIN) {
					((FormData) sash.getLayoutData()).bottom = new FormAttachment(
							100, -(shell.getClientArea().height - event.y));
					// Relayout makes every panel attached to the sash follow its new position; a
					// refused drag leaves the attachment and layout unchanged.
					sash.getParent().layout();
				}
			}
		});

		// Left player buttons panel
		middleLeftPanel = new Composite(shell, SWT.BORDER);
		// The left panel's data is swapped with the right panel's by onSwitchTeams.
		fd = new FormData();
		fd.top = new FormAttachment(actionsPanel2);
		fd.left = new FormAttachment(0);
		fd.bottom = new FormAttachment(sash);
		fd.right = new FormAttachment(30, 0);
		middleLeftPanel.setLayoutData(fd);
		middleLeftPanel.setLayout(new FormLayout());

		// Right player buttons panel
		middleRightPanel = new Composite(shell, SWT.BORDER);
		fd = new FormData();
		fd.top = new FormAttachment(actionsPanel2);
		fd.left = new FormAttachment(70);
		fd.bottom = new FormAttachment(sash);
		fd.right = new FormAttachment(100);
		middleRightPanel.setLayoutData(fd);
		middleRightPanel.setLayout(new FormLayout());

		// Middle panel (contains message panel and court)
		middleMiddlePanel = new Composite(shell, SWT.BORDER);
		fd = new FormData();
		fd.top = new FormAttachment(actionsPanel2);
		fd.left = new FormAttachment(30, 0);
		fd.bottom = new FormAttachment(sash);
		fd.right = new FormAttachment(70, 0);
		middleMiddlePanel.setLayoutData(fd);
		middleMiddlePanel.setLayout(new FormLayout());

		// Message panel
		messagePanel = new Composite(middleMiddlePanel, SWT.BORDER);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.height = 30;
		messagePanel.setLayoutData(fd);
		messagePanel.setLayout(new FormLayout());

		// Message label
		messageLabel = new Label(messagePanel, SWT.NONE);
		// Reuses the font stored under the bold key by passing no font data.
		messageLabel.setFont(loadFont("bold", null));
		messageLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_RED));
		fd = new FormData();
		fd.top = new FormAttachment(0, MARGIN);
		fd.left = new FormAttachment(0, 2);
		// Label takes the left 75% of the message bar and the cancel button the right 25%.
		fd.right = new FormAttachment(75, 0);
		fd.bottom = new FormAttachment(100, 0);
		messageLabel.setLayoutData(fd);

		// Cancel button
		cancelButton = new Button(messagePanel, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		cancelButton.setImage(loadImage("cancel", "cancel.png"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(75, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		cancelButton.setLayoutData(fd);
		// Starts hidden; Escape reaches the same onCancelAction hook whether or not the button is
		// visible.
		cancelButton.setVisible(false);

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onCancelAction();
			}
		});

		// Court panel
		courtPanel = new Composite(middleMiddlePanel, SWT.NONE);
		courtPanel.setData("ID", "CourtMap");
		fd = new FormData();
		fd.top = new FormAttachment(messagePanel);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// Initial height only; ResizeHandler recomputes it from the window width on each resize.
		fd.height = 280;
		courtPanel.setLayoutData(fd);

		// The painter draws the court and receives its mouse clicks; its selection event records a
		// shot through onShot.
		court = new CourtPainter(courtPanel, this);
		courtPanel.addPaintListener(court);
		courtPanel.addMouseListener(court);
		court.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onShot(false);
			}
		});
	}

	/**
	 * Creates five hidden toggle buttons per side stacked from the top, a team-action button with
	 * a bench button beneath them, and two substitution buttons at the bottom of each side panel.
	 */
	private void createPlayerButtons() {
		leftPlayerButtons = new Button[5];
		rightPlayerButtons = new Button[5];

		for (int i = 0; i < 5; i++) {
			Button button = new Button(middleLeftPanel, SWT.TOGGLE);
			// Tags the button as team 1 under key T; the player itself goes in the button's
			// default data slot.
			button.setData("T", "1");
			FormData fd = new FormData();
			// Rows at 0, 30, 60, 90 and 120 px, 30 px high, so the five buttons fill exactly the
			// first 150 px and the team row starts at 150.
			fd.top = new FormAttachment(0, i * 30);
			fd.height = 30;
			fd.left = new FormAttachment(0);
			fd.right = new FormAttachment(100);
			button.setLayoutData(fd);
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Casts the default data to TPlayer; until a player is stored it is null and the hook
          // receives null.
          onPlayerSelected((TPlayer) ((Button)e.widget).getData());
        }
      });
			// Hidden until player data is assigned and shown elsewhere.
			button.setVisible(false);
			leftPlayerButtons[i] = button;
		}

		for (int i = 0; i < 5; i++) {
			Button button = new Button(middleRightPanel, SWT.TOGGLE);
			// Tags the button as team 2.
			button.setData("T", "2");
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, i * 30);
			fd.height = 30;
			fd.left = new FormAttachment(0);
			fd.right = new FormAttachment(100);
			button.setLayoutData(fd);
			button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          onPlayerSelected((TPlayer) ((Button)e.widget).getData());
        }
      });
			button.setVisible(false);
			rightPlayerButtons[i] = button;
		}

		// Team buttons
		team1ActionButton = new Button(middleLeftPanel, SWT.PUSH);
		FormData fd = new FormData();
		// Sits right below the five player rows and ends 25 px short of the right edge, leaving
		// room for the bench button.
		fd.top = new FormAttachment(0, 150);
		fd.height = 30;
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100, -25);
		team1ActionButton.setLayoutData(fd);
		team1ActionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onPlayerSelected((TPlayer) ((Button) e.widget).getData());
			}
		});
		team1ActionButton.setVisible(false);
		team1ActionButton.setText(resources.getString("TeamAction"));
		// A placeholder player with shirt number 0 and team 1 lets team actions reuse the
		// onPlayerSelected path.
		TPlayer team1 = new TPlayer();
		team1.setShirtNumber(0);
		team1.setTeam(1);
		team1ActionButton.setData(team1);

		team2ActionButton = new Button(middleRightPanel, SWT.PUSH);
		fd = new FormData();
		fd.top = new FormAttachment(0, 150);
		fd.height = 30;
		// Mirrored: the 25 px gap is on the left, where the bench button goes.
		fd.left = new FormAttachment(0, 25);
		fd.right = new FormAttachment(100);
		team2ActionButton.setLayoutData(fd);
		team2ActionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onPlayerSelected((TPlayer) ((Button) e.widget).getData());
			}
		});
		team2ActionButton.setVisible(false);
		team2ActionButton.setText(resources.getString("TeamAction"));
		TPlayer team2 = new TPlayer();
		team2.setShirtNumber(0);
		team2.setTeam(2);
		team2ActionButton.setData(team2);

		team1BenchButton = new Button(middleLeftPanel, SWT.PUSH);
		fd = new FormData();
		fd.top = new FormAttachment(0, 150);
		fd.height = 30;
		// Fills from the action button's right edge to the panel edge, the 25 px left free.
		fd.left = new FormAttachment(team1ActionButton);
		fd.right = new FormAttachment(100);
		team1BenchButton.setLayoutData(fd);
		team1BenchButton.setImage(loadImage("expand", "expand.png"));
		team1BenchButton.setToolTipText(resources.getString("Main.Bench"));
		team1BenchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onBenchSelect(1);
			}
		});

		team2BenchButton = new Button(middleRightPanel, SWT.PUSH);
		fd = new FormData();
		fd.top = new FormAttachment(0, 150);
		fd.height = 30;
		// Fills from the panel's left edge to the action button's left edge.
		fd.right = new FormAttachment(team2ActionButton);
		fd.left = new FormAttachment(0);
		team2BenchButton.setLayoutData(fd);
		team2BenchButton.setImage(loadImage("expand", "expand.png"));
		team2BenchButton.setToolTipText(resources.getString("Main.Bench"));
		team2BenchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onBenchSelect(2);
			}
		});

		subst1MultipleButton = new Button(middleLeftPanel, SWT.PUSH);
		subst1MultipleButton.setText(resources
				.getString("Main.SubstituteMultiple"));
		fd = new FormData();
		// Pinned to the bottom of the side panel, so it moves with the sash.
		fd.bottom = new FormAttachment(100, 0);
		fd.height = 30;
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		subst1MultipleButton.setLayoutData(fd);
		subst1MultipleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSubstituteMultiple();
			}
		});

		subst1OneButton = new Button(middleLeftPanel, SWT.PUSH);
		subst1OneButton.setText(resources.getString("Main.SubstituteOne"));
		fd = new FormData();
		// Sits directly above the multiple-substitution button, 30 px up.
		fd.bottom = new FormAttachment(100, -30);
		fd.height = 30;
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		subst1OneButton.setLayoutData(fd);
		subst1OneButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes the side's team number, 1 here and 2 on the right; the
				// multiple-substitution buttons send no team.
				onSubstitution(false, 1);
			}
		});

		subst2MultipleButton = new Button(middleRightPanel, SWT.PUSH);
		subst2MultipleButton.setText(resources
				.getString("Main.SubstituteMultiple"));
		fd = new FormData();
		fd.bottom = new FormAttachment(100, 0);
		fd.height = 30;
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		subst2MultipleButton.setLayoutData(fd);
		subst2MultipleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSubstituteMultiple();
			}
		});

		subst2OneButton = new Button(middleRightPanel, SWT.PUSH);
		subst2OneButton.setText(resources.getString("Main.SubstituteOne"));
		fd = new FormData();
		fd.bottom = new FormAttachment(100, -30);
		fd.height = 30;
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		subst2OneButton.setLayoutData(fd);
		subst2OneButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSubstitution(false, 2);
			}
		});
	}

	/**
	 * Builds the band below the sash: a 180 px connection-status group on the left, the history
	 * group filling the rest, a small maximize button over the history group's corner, and ends by
	 * moving focus to the history table.
	 */
	private void initBottomBand() {
		// Bottom panel
		bottomPanel = new Composite(shell, SWT.BORDER);
		FormData fdData = new FormData();
		// Attached to the sash, so it grows when the sash is dragged up and shrinks when dragged
		// down.
		fdData.top = new FormAttachment(sash);
		fdData.left = new FormAttachment(0, 0);
		fdData.right = new FormAttachment(100, 0);
		fdData.bottom = new FormAttachment(100, 0);
		bottomPanel.setLayoutData(fdData);
		bottomPanel.setLayout(new FormLayout());

		// Panel to host the status and connection information
		connectionPanel = new Group(bottomPanel, SWT.NONE);
		connectionPanel.setText(resources.getString("Main.ConnectionStatus"));
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = 180;
		connectionPanel.setLayoutData(fd);
		// Three columns: the image takes column 0 of rows one and two, the status text spans
		// columns 1–2 of row one, the failed/sent pair fills columns 1–2 of row two, and the
		// upload label spans columns 0–1 of row three with its value in column 2.
		GridLayout layout = new GridLayout(3, false);
		connectionPanel.setLayout(layout);
		// Set after setLayout on the same layout object, so it applies from the next layout pass.
		layout.horizontalSpacing = MARGIN;

		// Panel to host the history box
		Group historyComposite = new Group(bottomPanel, SWT.NONE);
		historyComposite.setText(resources.getString("History.History"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(connectionPanel, 2);
		historyComposite.setLayoutData(fd);
		historyComposite.setLayout(new FillLayout());

		// Maximize button
		Button maxButton = new Button(bottomPanel, SWT.PUSH);
		maxButton.setImage(loadImage("maximize", "maximize.gif"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, -2);
		fd.height = 14;
		fd.width = 26;
		maxButton.setLayoutData(fd);
		// The button overlaps the history group's top-right corner; moving it above in the z-order
		// keeps it visible and clickable.
		maxButton.moveAbove(historyComposite);

		maxButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same hook as the Edit actions entry in the Game menu.
				onEditActions();
			}
		});

		// Connection status image
		statusImage = new Label(connectionPanel, SWT.NONE);
		statusImage.setImage(loadImage("disconnected", "disconnected.png"));
		statusImage.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 2));

		// Connection status
		statusText = new Label(connectionPanel, SWT.NONE);
		statusText.setText(resources.getString("Main.Disconnected"));
		statusText.setFont(boldFont);
		statusText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false,
				2, 1));

		// Failed send/send information
		Label fsl = new Label(connectionPanel, SWT.NONE);
		fsl.setText(resources.getString("Main.FailedSent"));
		failedSentText = new Label(connectionPanel, SWT.NONE);
		failedSentText.setText("0/0");
		failedSentText.setFont(boldFont);
		// Fixed 50 px width hint so changing values do not shift the grid.
		failedSentText.setLayoutData(new GridData(50, SWT.DEFAULT));

		// Upload time information
		Label atl = new Label(connectionPanel, SWT.NONE);
		atl.setText(resources.getString("Main.UploadTime"));
		atl.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		avgTimeText = new Label(connectionPanel, SWT.NONE);
		avgTimeText.setText("0,0 s");
		avgTimeText.setFont(boldFont);
		avgTimeText.setLayoutData(new GridData(50, SWT.DEFAULT));

		// The history box receives this window as well as its parent group.
		historyBox = new HistoryBox(historyComposite, SWT.BORDER
				| SWT.FULL_SELECTION, this);

		// Edit and delete requests from the history table go to the matching hooks; Ctrl+Z also
		// reaches onDeleteAction.
		historyBox.setEditListener(new ActionListener() {
			@Override
			public void actionOccured(TAction action) {
				onEditAction(action);
			}
		});

		historyBox.setDeleteListener(new ActionListener() {
			@Override
			public void actionOccured(TAction action) {
				onDeleteAction(action);
			}
		});

		// Must come after historyBox is created, since resetFocus focuses its table.
		resetFocus();
	}

	protected void onClockStartStop() {
	}

	/**
	 * Receives a signed number of seconds; callers here pass plus or minus 1 and plus or minus 60.
	 */
	protected void onClockAdjust(int seconds) {
	}

	protected void onClockEdit() {
	}

	/**
	 * Called with StartGame, StartQuarter, EndQuarter or EndGame from buttons and menu items.
	 */
	protected void onQuarterChanged(TQuarterType type) {
	}

	protected void onEditMatchInfo() {
	}

	protected void onEditConfig() {
	}

	/**
	 * Receives the TPlayer stored in the pressed button: a real player, the shirt-0 team
	 * placeholder, or null when no data is set.
	 */
	protected void onPlayerSelected(TPlayer player) {
	}

	/**
	 * Reached by the cancel button and the Escape key.
	 */
	protected void onCancelAction() {
	}

	protected void onTimeout() {
	}

	/**
	 * Every caller in this class passes false for toggleEvent, as for the other action hooks.
	 */
	protected void onAssist(boolean toggleEvent) {
	}

	protected void onRebound(boolean toggleEvent) {
	}

	protected void onFoul(TFoulType foulType, boolean toggleEvent) {
	}

	protected void onFreeThrow(boolean toggleEvent) {
	}

	protected void onBlock(boolean toggleEvent) {
	}

	/**
	 * Team is 1 or 2 from the one-substitution buttons.
	 */
	protected void onSubstitution(boolean toggleEvent, int team) {
	}

	protected void onTurnover(TTurnoverType turnoverType, boolean toggleEvent) {
	}

	protected void onSteal(boolean toggleEvent) {
	}

	protected void onShot(boolean toggleEvent) {
	}

	/**
	 * Reached by the history delete listener and by Ctrl+Z with the first history row.
	 */
	protected void onDeleteAction(TAction action) {
	}

	protected void onEditAction(TAction action) {
	}

	protected void onSubstituteMultiple() {
	}

	protected void onEditActions() {
	}

	/**
	 * Reached by the Close window menu item and by the shell close event, which is vetoed
	 * afterwards.
	 */
	protected void onCloseWindow() {
	}

	protected void onQuitProgram() {
	}

	/**
	 * Receives 1 or 2 from the bench buttons.
	 */
	protected void onBenchSelect(int team) {
	}

	/**
	 * Swaps the two team groups and the two player panels by exchanging their FormData objects,
	 * then flips the orientation of every player button painter; the field names stay with their
	 * panels, so after a switch leftPlayerButtons are shown on the right.
	 */
	private void onSwitchTeams() {
		FormData fData = (FormData) topLeftPanel.getLayoutData();
		FormData fData2 = (FormData) topRightPanel.getLayoutData();
		topLeftPanel.setLayoutData(fData2);
		topRightPanel.setLayoutData(fData);
		// Relayouts the top band now; the swapped middle panels are laid out by the shell layout
		// at the end.
		topPanel.layout();

		fData = (FormData) middleLeftPanel.getLayoutData();
		fData2 = (FormData) middleRightPanel.getLayoutData();
		middleLeftPanel.setLayoutData(fData2);
		middleRightPanel.setLayoutData(fData);

		// Invert orientation of the player buttons
		ArrayList<Button> buttons = new ArrayList<Button>();
		buttons.addAll(Arrays.asList(leftPlayerButtons));
		buttons.addAll(Arrays.asList(rightPlayerButtons));
		for (Button button : buttons) {
			// Only buttons with exactly one paint listener are changed; the cast assumes that
			// listener is the TypedListener SWT wraps around a PlayerButtonPainter.
			if (button.getListeners(SWT.Paint).length == 1) {
				PlayerButtonPainter pbp = (PlayerButtonPainter) ((TypedListener) button
						.getListeners(SWT.Paint)[0]).getEventListener();
				// Left becomes right and any other value becomes left, so calling the method twice
				// restores the original orientation of left or right painters.
				pbp
						.setOrientation(pbp.getOrientation() == SWT.LEFT ? SWT.RIGHT
								: SWT.LEFT);
				// Repaints so the new orientation shows without waiting for another paint.
				button.redraw();
			}
		}
		shell.layout();
	}

	protected void onAbout() {
	}

	protected void onUploadStatistics() {
	}

	protected void onResetOnline() {
	}

	protected void onReportPlayByPlay() {
	}

	protected void onReportRosters() {
	}

	/**
	 * Print is true from the print button and false from the Reports menu.
	 */
	protected void onReportBoxscore(boolean print) {
	}

	protected void onReportComparison() {
	}

	protected void onReportLineup() {
	}

	protected void onEditTV() {
	}

	protected void onReportShotChart() {
	}

	protected void onReportScoreDevelopment() {
	}

	protected void onReportPlayerEvaluation() {
	}

	protected void onExportGame() {
	}

	protected void onVideoAnalysis() {
	}

	/**
	 * Reached by the check menu item and the disconnect button.
	 */
	protected void onConnectClock() {
	}

	/**
	 * Clears the default button so Enter does not press it, and gives the history table the focus;
	 * historyBox must already exist.
	 */
	protected void resetFocus() {
		shell.setDefaultButton(null);
		historyBox.getTable().setFocus();
	}

	/**
	 * Frees the two team colors, which this class owns, and removes the key filter from the
	 * display before the superclass disposes the rest.
	 */
	@Override
	public void dispose() {
		if (leftColor != null) {
			leftColor.dispose();
		}
		if (rightColor != null) {
			rightColor.dispose();
		}
		// Without this the display would keep calling the handler after the window is gone, since
		// the filter is registered on the display rather than the shell.
		display.removeFilter(SWT.KeyUp, keyHandler);
		super.dispose();
	}

	/**
	 * Installs the key filter and resize handler before the superclass opens the window, so a
	 * resize caused during opening already reaches ResizeHandler.
	 */
	@Override
	public boolean open() {
		keyHandler = new KeyHandler();
		shell.addControlListener(new ResizeHandler());
		display.addFilter(SWT.KeyUp, keyHandler);
		// Passes two sizes, 1024 by 750 and 800 by 500, plus false and null to the superclass
		// open.
		return super.open(new Point(1024, 750), new Point(800, 500), false,
				null);
	}

	/**
	 * Display-wide KeyUp filter: Page Up with Ctrl adds 60 s and with Alt 1 s, Page Down subtracts
	 * the same, Escape cancels, space starts or stops the clock and Ctrl+Z deletes the first
	 * history entry.
	 */
	class KeyHandler implements Listener {
		@Override
		public void handleEvent(Event event) {
			// The filter sees keys for every shell of the display, so events are ignored unless
			// this window's shell is active.
			if (display.getActiveShell() != shell) {
				return;
			}

			switch (event.keyCode) {
			case SWT.PAGE_UP:
				// Ctrl is tested first, so Ctrl+Alt counts as Ctrl; Page Up or Page Down with
				// neither modifier does nothing.
				if ((event.stateMask & SWT.CTRL) != 0) {
					onClockAdjust(60);
				} else if ((event.stateMask & SWT.ALT) != 0) {
					onClockAdjust(1);
				}
				break;
			case SWT.PAGE_DOWN:
				if ((event.stateMask & SWT.CTRL) != 0) {
					onClockAdjust(-60);
				} else if ((event.stateMask & SWT.ALT) != 0) {
					onClockAdjust(-1);
				}
				break;
			case SWT.ESC:
				onCancelAction();
				break;
			case SWT.SPACE:
				// Cancels further delivery of this key-up, so the focused widget does not also
				// handle the space.
				event.type = SWT.None;
				event.doit = false;
				// Moves focus to the history table before toggling the clock, so a focused button
				// does not keep it.
				resetFocus();
				onClockStartStop();
				break;
			// Plain z without Ctrl does nothing; as the last case it needs no break.
			case 'z':
				// Ctrl+Z deletes the most recent action
				if ((event.stateMask & SWT.CTRL) != 0) {
					// Selects row 0 in the table before deleting; an empty table yields a null
					// action and nothing is deleted.
					historyBox.getTable().setSelection(0);
					TAction action = historyBox.getAction(0);
					if (action != null) {
						onDeleteAction(action);
					}
				}
			}
		}
	}

	/**
	 * On each resize, recomputes the court height from the window width, resets the sash to its
	 * default position and raises the minimum window size so the court and bottom band both fit.
	 */
	class ResizeHandler extends ControlAdapter {
		@Override
		public void controlResized(ControlEvent e) {
			super.controlResized(e);
			// Resize events may arrive before initGUI has built the court panel or set its layout
			// data.
			if (courtPanel == null || courtPanel.getLayoutData() == null) {
				return;
			}
			((FormData) courtPanel.getLayoutData()).height = (int) ((shell
					.getClientArea().width * 4 / 10) / PROPORTION);

			// Uses the panels' current bounds plus the new height; for a 1024 px wide client area
			// the court height is 1024*4/10 = 409 in integer division, then 409/1.395 truncates to
			// 293, so with the middle panel at 202 and the court 30 px into it the bottom is 525.
			int bottom = middleMiddlePanel.getBounds().y
					+ courtPanel.getBounds().y
					+ ((FormData) courtPanel.getLayoutData()).height;
			// Height of the title bar, menu bar and frame, taken as outer height minus client
			// height.
			int border = shell.getSize().y - shell.getClientArea().height;
			((FormData) sash.getLayoutData()).bottom = new FormAttachment(100,
					-BOTTOM_MARGIN);
			// With bottom 525 and a border of 50, the minimum height is 525+8+50+90 = 673, while
			// the minimum width stays 800.
			shell.setMinimumSize(new Point(800, bottom + MARGIN + border
					+ BOTTOM_MARGIN));
			// Relayouts so the new court height and the reset sash take effect; any height the
			// user set by dragging the sash is discarded here.
			shell.layout();
		}
	}
}

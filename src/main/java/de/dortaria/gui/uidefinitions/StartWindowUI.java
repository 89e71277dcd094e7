/*
 * Abstract SWT start window that lays out a main screen: a header with logo, titles and
 * Configuration/Quit buttons, an online-status strip, a filter row, a table of games and a bottom
 * button bar. Every widget event goes to a protected on… hook that is empty here, so a subclass
 * supplies the behaviour and fills the protected widgets. The constructor creates the Display and
 * Shell, initGUI() must run before open(), and open() runs the event loop until the shell is
 * disposed, then disposes both and returns dialogResult. The call order inside initGUI matters
 * because each section's FormAttachment points at a section built before it.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.GenericWindow;
import de.dortaria.reports.GenericReport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Abstract base whose fields are protected so a subclass can fill the table and combos, switch the
 * connect icon and read the filters; resources, shell, display, loadImage, loadFont, center and
 * dialogResult come from GenericWindow.
 */
public abstract class StartWindowUI extends GenericWindow
{
	/**
	 * connectIcon and disconnectIcon are both loaded in initGUI, but only disconnectIcon is ever
	 * put on connectBild in this class; switching to connectIcon is left to subclass code.
	 */
	protected Image logo;
	protected Image connectIcon;
	protected Image disconnectIcon;

	/**
	 * Set in createHeader and reused in initGUI for connectLabel, so createHeader must run first.
	 */
	protected Font bigFont;
	protected Font smallFont;

	/**
	 * Gets its six columns in initGUI; no rows are added in this class.
	 */
	protected Table gamesList;
	/**
	 * Created without items in initGUI and shown on a right mouse button press in the table.
	 */
	protected Menu popupMenu;

	protected Label   connectBild;
	protected Label   connectLabel;
	protected Button  connectButton;

	protected Button openGameButton;
	protected Button newGameButton;
	protected Button deleteGameButton;
	protected Button editGameButton;
	protected Button exportGameButton;
	protected Button importGameButton;
	protected Button videoButton;
	protected Button reportsButton;

	/**
	 * picLabel gets no FormData, so FormLayout puts it at the top-left of topBox, and all three
	 * title labels attach their left edge to its right edge.
	 */
	protected Label picLabel;
	protected Label title1Label;
	protected Label title2Label;
	/**
	 * Given no text here, so it stays empty unless a subclass sets it.
	 */
	protected Label title3Label;
	/**
	 * No image is set here; it is placed 30 px to the left of the Configuration button.
	 */
	protected Label iconLabel;

	protected Composite buttonPanel;

	protected Group topBox;
	protected Group filterBox;
	protected Group gamesBox;
	protected Group onlineBox;

	/**
	 * Both combos are read-only and start empty; any selection change calls onFilter().
	 */
	protected Combo competitionFilter;
	protected Combo teamFilter;
	protected DateTime dateFilter;
	/**
	 * Checkbox that decides whether dateFilter counts; see the listener on dateFilter.
	 */
	protected Button dateFilterCheck;

/**
 * Konstruktor von StartWindow - erzeugt Display und Shell
 */
	public StartWindowUI()
	{
		// GenericWindow's constructor runs before display and shell exist, so it cannot touch
		// them.
		super();

		// The Display is created before the Shell because the Shell needs it as its parent; both
		// are disposed in open()'s finally block.
		display = new Display();
		shell = new Shell(display);
	}

/**
 * Erzeugen des oberen Bereiches mit Programmsymbol, Zeilen und Schaltknoepfen
 */
	protected void createHeader()
	{
	// Vorbereitungen
		shell.addListener(SWT.Close, new ExitEventHandler());
		// Close is routed to ExitEventHandler.handleEvent, which vetoes the default close.
		shell.setImage(loadImage("icon", "fiba.gif"));

		bigFont = loadFont("big", new FontData("Arial", 12, SWT.BOLD));
		smallFont = loadFont("small", new FontData("Arial", 10, SWT.BOLD));

		// Shell uses a FormLayout: each top-level section is pinned to the shell edges or to the
		// section above it, with 5 px side margins and none vertically.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 0;
		shell.setLayout(layout);

	// Oberer Bereich ------------------------------------------------------------------------------
		topBox = new Group(shell, SWT.NONE);
		FormData data = new FormData();
		// The header spans the full width with a fixed height of 90 px.
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.height = 90;
		topBox.setLayoutData(data);
		FormLayout layout1 = new FormLayout();
		layout1.marginWidth = 10;
		layout1.marginHeight = 5;
		topBox.setLayout(layout1);

		picLabel = new Label(topBox, SWT.NONE);
		picLabel.setImage(loadImage("logo", "fiba_logo.png"));

		title1Label = new Label(topBox, SWT.NONE);
		title1Label.setText(resources.getString("AppTitle"));
		FormData data1 = new FormData();
		data1.top = new FormAttachment(0, 0);
		// Left edge sits 10 px right of picLabel's right edge, which keeps text clear of the logo.
		data1.left = new FormAttachment(picLabel, 10);
		title1Label.setLayoutData(data1);
		title1Label.setFont(bigFont);

		title2Label = new Label(topBox, SWT.NONE);
		title2Label.setText(resources.getString("Start.SelectGame"));
		FormData data2 = new FormData();
		// Pinned 5 px above the bottom of topBox, so this line stays at the bottom of the header.
		data2.bottom = new FormAttachment(100, -5);
		data2.left = new FormAttachment(picLabel, 10);
		title2Label.setLayoutData(data2);
		title2Label.setFont(smallFont);

		title3Label = new Label(topBox, SWT.NONE);
		FormData data3 = new FormData();
		// Placed directly under title1Label.
		data3.top = new FormAttachment(title1Label, 0);
		data3.left = new FormAttachment(picLabel, 10);
		title3Label.setLayoutData(data3);
		title3Label.setFont(bigFont);

		Button button = new Button(topBox, SWT.PUSH);
		button.setText(resources.getString("Start.Configuration"));
		FormData data4 = new FormData();
		// Configuration button sits at the top-right corner, 120×30 px.
		data4.top = new FormAttachment(0, 0);
		data4.right = new FormAttachment(100, 0);
		data4.width = 120;
		data4.height = 30;
		button.setLayoutData(data4);
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				onConfig();
			}
		});

		Button button1 = new Button(topBox, SWT.PUSH);
		button1.setText(this.resources.getString("Start.Quit"));
		FormData data5 = new FormData();
		// Quit button starts 45 px down; with the 30 px height of the button above, this leaves a
		// 15 px gap between the two.
		data5.top = new FormAttachment(0, 45);
		data5.right = new FormAttachment(100, 0);
		data5.width = 120;
		data5.height = 30;
		button1.setLayoutData(data5);
		// Quit and the window's close box share ExitEventHandler, so both end in onExit().
		button1.addSelectionListener(new ExitEventHandler());

		iconLabel = new Label(topBox, SWT.NONE);
		FormData data6 = new FormData();
		data6.top = new FormAttachment(0, 0);
		// Right edge is 30 px to the left of the Configuration button's left edge.
		data6.right = new FormAttachment(button, -30);
		iconLabel.setLayoutData(data6);
	}

/**
 * Aufbauen des Filters
 */
	private void createFilter()
	{
	// Bereich --------------------------------------------------------------------------------------
		this.filterBox = new Group(shell, SWT.NONE);
		this.filterBox.setText(this.resources.getString("History.Filter"));
		FormData data = new FormData();
		// Attaches below onlineBox, so createFilter is only valid once onlineBox exists; initGUI
		// calls it right after building the online area.
		data.top = new FormAttachment(onlineBox, 0);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.height = 30;
		this.filterBox.setLayoutData(data);
		// Single non-wrapping row with controls centred vertically; each label has a fixed width
		// and right alignment so the inputs line up.
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 0;
		layout.justify = false;
		layout.wrap = false;
		layout.center = true;
		this.filterBox.setLayout(layout);

	// Filtereingabe ------------------------------------------------------------------------------
		Label label = new Label(this.filterBox, SWT.NONE);
		// The trailing spaces after the colon pad the right-aligned label away from its combo.
		label.setText(this.resources.getString("Start.Competition") + ":   ");
		label.setLayoutData(new RowData(90, 15));
		label.setAlignment(SWT.RIGHT);
		this.competitionFilter = new Combo(this.filterBox, SWT.READ_ONLY);
		this.competitionFilter.setLayoutData(new RowData(150, 20));
		this.competitionFilter.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onFilter();
			}
		});

		label = new Label(this.filterBox, SWT.NONE);
		label.setText(this.resources.getString("Team") + ":   ");
		label.setLayoutData(new RowData(80, 15));
		label.setAlignment(SWT.RIGHT);
		this.teamFilter = new Combo(this.filterBox, SWT.READ_ONLY);
		this.teamFilter.setLayoutData(new RowData(150, 20));
		this.teamFilter.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onFilter();
			}
		});

		label = new Label(this.filterBox, SWT.NONE);
		label.setText(this.resources.getString("Date") + ":   ");
		label.setLayoutData(new RowData(70, 15));
		label.setAlignment(SWT.RIGHT);
		this.dateFilter = new DateTime(this.filterBox, SWT.DATE | SWT.MEDIUM | SWT.BORDER);
		this.dateFilter.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ if (dateFilterCheck.getSelection()) onFilter();
			}
		});

		this.dateFilterCheck = new Button(this.filterBox, SWT.CHECK);
		this.dateFilterCheck.setLayoutData(new RowData(15, 15));
		this.dateFilterCheck.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onFilter();
			}
		});
	}

/**
 * Erzeugen der einzelnen Komponenten der Oberflaeche, insbesondere die Knoepfe zur Interaktion
 */
	@Override
	public void initGUI()
	{
		// Must come first: it sets the shell layout, loads smallFont used below and creates
		// topBox, which onlineBox attaches to.
		createHeader();

	// Online Bereich --------------------------------------------------------------------------------
		this.onlineBox = new Group(this.shell, SWT.NONE);
		this.onlineBox.setText(this.resources.getString("Start.OnlineMode"));
		FormData data = new FormData();
		// Placed under the header, full width, 45 px high.
		data.top = new FormAttachment(this.topBox, 0);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.height = 45;
		this.onlineBox.setLayoutData(data);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		this.onlineBox.setLayout(layout);

		// No FormData, so the status icon sits at the top-left of onlineBox; connectLabel starts
		// 40 px in to clear it.
		this.connectBild = new Label(this.onlineBox, SWT.NONE);
		this.connectIcon = loadImage("connected", "connected.png");
		this.disconnectIcon = loadImage("disconnected", "disconnected.png");
		this.connectBild.setImage(this.disconnectIcon);

		this.connectLabel = new Label(this.onlineBox, SWT.NONE);
		this.connectLabel.setText(this.resources.getString("Start.NotConnected"));
		FormData data1 = new FormData();
		data1.top = new FormAttachment(0, 7);
		data1.left = new FormAttachment(0, 40);
		// Right edge stops 150 px short of the box edge, leaving room for the 120 px connect
		// button.
		data1.right = new FormAttachment(100, -150);
		this.connectLabel.setLayoutData(data1);
		this.connectLabel.setFont(this.smallFont);

		this.connectButton = new Button(this.onlineBox, SWT.PUSH);
		// The leading & turns the first character of the text into the button's keyboard mnemonic.
		this.connectButton.setText("&"+this.resources.getString("Start.Connect"));
		FormData data2 = new FormData();
		data2.top = new FormAttachment(0, 0);
		data2.right = new FormAttachment(100, 0);
		data2.width = 120;
		data2.height = 30;
		this.connectButton.setLayoutData(data2);
		this.connectButton.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onConnect();
			}
		});

	// filter ---------------------------------------------------------------------------------------
		createFilter();

	// Button Bereich -------------------------------------------------------------------------------
		this.buttonPanel = new Composite(this.shell, SWT.BORDER);
		FormData data3 = new FormData();
		data3.bottom = new FormAttachment(100, -5);
		data3.right = new FormAttachment(100, 0);
		data3.left = new FormAttachment(0, 0);
		data3.height = 45;
		this.buttonPanel.setLayoutData(data3);
		// Buttons are 120×30 each and do not wrap; the eight buttons need 960 px before spacing
		// and margins, so at the 750 px minimum width the row is cut off on the right.
		RowLayout layout1 = new RowLayout();
		layout1.marginWidth = 5;
		layout1.marginHeight = 5;
		layout1.justify = false;
		layout1.wrap = false;
		this.buttonPanel.setLayout(layout1);

		this.openGameButton = new Button(this.buttonPanel, SWT.PUSH);
		this.openGameButton.setText(this.resources.getString("Start.OpenGame"));
		this.openGameButton.setLayoutData(new RowData(120, 30));
		// Only the selection side of OpenGameEventHandler is registered here, so a click runs
		// onOpenGame().
		this.openGameButton.addSelectionListener(new OpenGameEventHandler());

		this.editGameButton = new Button(this.buttonPanel, SWT.PUSH);
		this.editGameButton.setText(this.resources.getString("Start.EditGame"));
		this.editGameButton.setLayoutData(new RowData(120, 30));
		// EditGameEventHandler forwards the click to onEditGame().
		this.editGameButton.addSelectionListener(new EditGameEventHandler());

		this.deleteGameButton = new Button(this.buttonPanel, SWT.PUSH);
		this.deleteGameButton.setText(this.resources.getString("Start.DeleteGame"));
		this.deleteGameButton.setLayoutData(new RowData(120, 30));
		// Unlike the Delete key in the table, this button calls onDeleteGame() without checking
		// for a selected row, so the hook must handle an empty selection.
		this.deleteGameButton.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onDeleteGame();
			}
		});

		this.newGameButton = new Button(this.buttonPanel, SWT.PUSH);
		this.newGameButton.setText(this.resources.getString("Start.NewGame"));
		this.newGameButton.setLayoutData(new RowData(120, 30));
		this.newGameButton.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onNewGame();
			}
		});

		this.videoButton = new Button(this.buttonPanel, SWT.PUSH);
		this.videoButton.setText(this.resources.getString("Start.VideoAnalysis"));
		this.videoButton.setLayoutData(new RowData(120, 30));
		this.videoButton.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onVideo();
			}
		});

		this.exportGameButton = new Button(this.buttonPanel, SWT.PUSH);
		this.exportGameButton.setText(this.resources.getString("Start.ExportGame"));
		this.exportGameButton.setLayoutData(new RowData(120, 30));
		this.exportGameButton.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onExportGame();
			}
		});

		this.importGameButton = new Button(this.buttonPanel, SWT.PUSH);
		this.importGameButton.setText(this.resources.getString("Start.ImportGame"));
		this.importGameButton.setLayoutData(new RowData(120, 30));
		this.importGameButton.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onImportGame();
			}
		});

		this.reportsButton = new Button(this.buttonPanel, SWT.PUSH);
		this.reportsButton.setText(this.resources.getString("Main.Reports"));
		this.reportsButton.setLayoutData(new RowData(120, 30));
		this.reportsButton.addSelectionListener(new SelectionAdapter()
		{	@Override
			public void widgetSelected(SelectionEvent event)
			{ onReports(null);
			}
		});

	// Game List ------------------------------------------------------------------------------------------
		this.gamesBox = new Group(this.shell, SWT.NONE);
		this.gamesBox.setText(this.resources.getString("Start.AvailableGames"));
		FormData data4 = new FormData();
		// Top attached to filterBox and bottom to buttonPanel, so the games area is the part that
		// grows and shrinks with the window.
		data4.top = new FormAttachment(this.filterBox, 0);
		data4.bottom = new FormAttachment(this.buttonPanel, -5);
		data4.right = new FormAttachment(100, 0);
		data4.left = new FormAttachment(0, 0);
		this.gamesBox.setLayoutData(data4);
		this.gamesBox.setLayout(new FillLayout());

		// FULL_SELECTION highlights the whole row; without SWT.MULTI only one row can be selected.
		this.gamesList = new Table(this.gamesBox, SWT.FULL_SELECTION);
		this.gamesList.setHeaderVisible(true);
		this.gamesList.setLinesVisible(true);
		// Double-click opens the game, and a right button press shows popupMenu.
		this.gamesList.addMouseListener(new OpenGameEventHandler());
		this.gamesList.addKeyListener(new KeyAdapter()
		{	@Override
			public void keyReleased(KeyEvent event)
			{	switch (event.keyCode)
				{	case SWT.CR:		if (gamesList.getSelectionCount() > 0) onOpenGame(); break;
					case SWT.SPACE:	if (gamesList.getSelectionCount() > 0) onEditGame(); break;
					case SWT.DEL:		if (gamesList.getSelectionCount() > 0) onDeleteGame(); break;
				}
			}
		});

		// The column widths add up to 850 pixels (65+125+170+200+200+90), which fits the initial
		// width of 1040.
		TableColumn column = new TableColumn(this.gamesList, SWT.NONE);
		column.setText(this.resources.getString("Start.GameNo"));
		column.setWidth(65);

		TableColumn column1 = new TableColumn(this.gamesList, SWT.NONE);
		column1.setText(this.resources.getString("Start.GameDate"));
		column1.setWidth(125);

		TableColumn column2 = new TableColumn(this.gamesList, SWT.NONE);
		column2.setText(this.resources.getString("Start.Competition"));
		column2.setWidth(170);

		TableColumn column3 = new TableColumn(this.gamesList, SWT.NONE);
		column3.setText(this.resources.getString("Start.Team1"));
		column3.setWidth(200);

		TableColumn column4 = new TableColumn(this.gamesList, SWT.NONE);
		column4.setText(this.resources.getString("Start.Team2"));
		column4.setWidth(200);

		TableColumn column5 = new TableColumn(this.gamesList, SWT.NONE);
		column5.setText(this.resources.getString("Start.Status"));
		column5.setWidth(90);

		// Owned by gamesBox and left without items here.
		this.popupMenu = new Menu(this.gamesBox);
	}

/**
 * Anzeigen der Oberflaeche und evtl. erforderliche Struktur-Anpassungen
 */
	@Override
	public boolean open()
	{
		try
		{
			this.shell.setText(this.resources.getString("AppTitle"));
			// Starts at 1040×600 and cannot be shrunk below 750×400.
			this.shell.setSize(1040, 600);
			this.shell.setMinimumSize(750, 400);

			// Centred before the shell is opened so it first appears in its final place.
			this.center();
			this.shell.open();

			// Standard SWT loop: dispatch pending events, otherwise sleep, until the shell is
			// disposed.
			while (!this.shell.isDisposed())
			{
				// Exceptions from a single event are reported and the loop continues, so a failing
				// handler does not close the window.
				try
				{	if (!this.display.readAndDispatch())
						this.display.sleep();
				}
				catch (Exception e)
				{	new ErrorHandlerUI(shell, e, this.resources.getString("Error.StartWindow")).process();
				}
			}
		}
		catch (Exception ex)
		{	new ErrorHandlerUI(shell, ex, ex.getMessage()).process();
		}
		finally
		{	super.dispose();
			this.display.dispose();
		}

		// Returns whatever dialogResult holds when the loop ends.
		return this.dialogResult;
	}

/**
 * Oeffnen des selektierten Spiels
 */
	protected void onOpenGame()
	{}

/**
 *	Verwandlung des selektierten Spieldatensatzes
 */
	protected void onEditGame()
	{}

/**
 * Programmabbruch
 */
	protected void onExit()
	{}

/**
 * Loeschen des selektierten Spiels
 */
	protected void onDeleteGame()
	{}

/**
 * Exportieren eines Spiels
 */
	protected void onExportGame()
	{}

/**
 * Importieren eines Spiels
 */
	protected void onImportGame()
	{}

/**
 * Anlegen eines neuen Spiels
 */
	protected void onNewGame()
	{}

/**
 * Aufruf des Konfigurationsdialoges
 */
	protected void onConfig()
	{}

/**
 * Verbinden
 */
	protected void onConnect()
	{}

/**
 * Aufruf der Video-Analyse
 */
	protected void onVideo()
	{}

/**
 * Aufruf der Berichte
 */
	protected void onReports(GenericReport.ReportType type)
	{}

/**
 * Filterung
 */
	protected void onFilter()
	{}

/**
 * Event-Handling fuer Schliessen der Shell mit X
 */
	class ExitEventHandler extends SelectionAdapter implements Listener
	{
		public void widgetSelected(SelectionEvent event)
		{ onExit();
		}

		public void handleEvent(Event event)
		{
		// wird nur bei Close aufgerufen
			if (event.type == SWT.Close)
			{	onExit();
				// Clearing doit cancels the default close, so whether the window closes depends
				// only on onExit().
				event.doit = false;
			}
		}
	}

/**
* Event-Handling fuer Aufruf des Spielverwandlungs-Dialoges
*/
	public class EditGameEventHandler extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent event)
		{ onEditGame();
		}
	}

/**
* MouseAdapter zum Auswerten des oeffnen-Ereignisses, weil das Table auf einem Linksklick/Drag&Drop
* ansonsten eine Selektion loescht, wenn nicht gross genug gezogen wurde.
* Wird auch auf den Button gelegt, aber diese Mouse-Events gehen ins leere.
*/
	public class OpenGameEventHandler extends MouseAdapter implements SelectionListener
	{
		public void widgetSelected(SelectionEvent event)
		{	onOpenGame();
		}

		/**
		 * Never reached from the table because the table only gets a mouse listener; on the
		 * button, default selection is not handled.
		 */
		public void widgetDefaultSelected(SelectionEvent event)
		{/* wird nie aktiviert */ }

		/**
		 * Also fires on a double-click over empty table space, so onOpenGame must check for a
		 * selected row itself.
		 */
		public void mouseDoubleClick(MouseEvent event)
		{	onOpenGame();
		}

		/**
		 * Button 3 is the right mouse button; the press shows popupMenu regardless of which row,
		 * if any, is under the cursor.
		 */
		public void mouseDown(MouseEvent event)
		{	if (event.button == 3)	// Rechte Maustaste
			  StartWindowUI.this.popupMenu.setVisible(true);
		}
	}

}

/*
 * Builds a two-tab modal dialog for TV broadcast settings and team name aliases, and leaves the
 * actions to subclasses through empty protected hooks. initGUI lays out the tab folder and a
 * Save/Cancel strip, then fills the "settings" and "names" tabs. The widgets are stored in
 * protected fields so subclasses can fill and read them. The server, lookup, port and
 * test-connection controls start disabled, and onSettingsChanged switches them together from the
 * send checkbox. initGUI must run before onSettingsChanged or open, because those use the fields
 * it creates.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.UpDownButton;
import de.dortaria.gui.components.UpDownListener;
import de.dortaria.netcasting.Utils;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public abstract class TVWindowUI extends GenericWindow {

	/**
	 * Pixel gap used for group and tab-folder edges, both as a positive offset from a 0%
	 * attachment and as a negative offset from a 100% attachment.
	 */
	private static final int MARGIN = 2;	
	protected TabFolder tabFolder;
	protected Button downloadDataButton;
	protected Button testConnectionButton;
	protected Button lookupButton;
	protected Button addDataCheckbox;
	protected Button settingsCheckbox;
	protected Text serverText, portText;
	protected UpDownButton portUpDown;
	protected Text team1Text, team2Text;
	protected Table team1Table, team2Table;
	protected Group team1Group, team2Group;
	
    /**
     * Created at the start of initGUI and used by both panel builders, so it must exist before
     * initSettingsPanel and initNamesPanel run.
     */
    private Font boldFont;
	
	public TVWindowUI(Shell parent, ResourceBundle resources) {
		super(parent, resources);
		// The shell is replaced here with an application-modal dialog shell, so every widget that
		// initGUI creates goes into this shell.
		this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);		
	}
	
	/**
	 * Builds the whole window in a fixed order: font, tab folder, button strip, the two tabs, then
	 * their contents. The FormData objects only take effect if the shell uses a FormLayout, which
	 * this class does not set on the shell itself.
	 */
	public void initGUI() {
	    // Takes the name of the first system font entry and builds an 8-point bold variant of it
	    // under the key "bold".
	    boldFont =  loadFont("bold", new FontData(display.getSystemFont().getFontData()[0].getName(), 8, SWT.BOLD));
		tabFolder = new TabFolder(shell, SWT.NONE);
		FormData folderFormData = new FormData();
		folderFormData.top = new FormAttachment(0, MARGIN);
		// The tab folder stops 40 px above the shell bottom, and that strip is left for the button
		// composite below it.
		folderFormData.bottom = new FormAttachment(100, -40);
		folderFormData.left = new FormAttachment(0,MARGIN);
		folderFormData.right = new FormAttachment(100,-MARGIN);
		tabFolder.setLayoutData(folderFormData);
		
		Composite okComposite = new Composite(shell, SWT.BORDER);
		FormData okCompositeData = new FormData();
		// Attaching the top to the tab folder with no offset makes the composite start at the
		// folder's bottom edge and fill the remaining 40 px strip.
		okCompositeData.top = new FormAttachment(tabFolder);
		okCompositeData.bottom = new FormAttachment(100,0);
		okCompositeData.left = new FormAttachment(0,0);
		okCompositeData.right = new FormAttachment(100,0);
		okComposite.setLayoutData(okCompositeData);
		okComposite.setLayout(new FormLayout());
		Button okButton = new Button(okComposite, SWT.PUSH );
		okButton.setText(resources.getString("Edit.Save"));
		FormData okButtonData = new FormData();
		okButtonData.top = new FormAttachment(0,4);
		okButtonData.bottom = new FormAttachment(100,-4);
		// Both buttons are positioned around the horizontal centre. For a 780 px wide composite
		// the centre is 390, so OK spans 180–380 and Cancel spans 400–600, each 200 px wide with a
		// 20 px gap.
		okButtonData.left = new FormAttachment(50,-210);
		okButtonData.right = new FormAttachment(50,-10);
		okButton.setLayoutData(okButtonData);
		// Pressing Enter in the dialog triggers the Save button.
		shell.setDefaultButton(okButton);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The Save handler only calls the onSave hook and does not close the shell.
				// Closing after saving is up to the override.
				onSave();
			}
		});
		
		Button cancelButton = new Button(okComposite, SWT.PUSH);
		cancelButton.setText(resources.getString("CancelButton"));
		FormData cancelButtonData = new FormData();
		cancelButtonData.top = new FormAttachment(0,4);
		cancelButtonData.bottom = new FormAttachment(100,-4);
		cancelButtonData.left = new FormAttachment(50,10);
		cancelButtonData.right = new FormAttachment(50,210);		
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel disposes the shell directly, without calling any hook, so nothing entered
				// in the dialog is passed on.
				shell.dispose();
			}
		});
		
		TabItem settingsItem = new TabItem(tabFolder, SWT.NONE);
		// The localized tab caption is passed through Utils.strPad with 40 before it is set as the
		// tab text.
		settingsItem.setText(Utils.strPad(resources.getString("TV.Settings"),40));		
		Composite settingsComposite = new Composite(tabFolder,SWT.NONE);
		settingsComposite.setLayout(new FormLayout());
		settingsItem.setControl(settingsComposite);
				
		TabItem namesItem  = new TabItem(tabFolder, SWT.NONE);
		namesItem.setText(Utils.strPad(resources.getString("TV.NameAliases"),40));
		Composite namesComposite = new Composite(tabFolder,SWT.NONE);
		namesComposite.setLayout(new FormLayout());
		namesItem.setControl(namesComposite);
		
		// The panels are built only after both tab composites exist and boldFont has been loaded,
		// because the checkboxes and team groups use that font.
		initSettingsPanel(settingsComposite);
		initNamesPanel(namesComposite);
	}

	/**
	 * Fills the settings tab with two stacked groups. The bottom group handles additional-data
	 * download and the upper group holds the send checkbox and the server and port row.
	 */
	private void initSettingsPanel(Composite parent) {
		Group addDataPanel = new Group(parent, SWT.NONE);
		addDataPanel.setText(resources.getString("TV.AddData"));
		addDataPanel.setLayout(new FormLayout());
		FormData addDataPanelData = new FormData();
		addDataPanelData.left = new FormAttachment(0,MARGIN);
		addDataPanelData.bottom = new FormAttachment(100,-MARGIN);
		addDataPanelData.right = new FormAttachment(100,-MARGIN);
		// Only the bottom edge is attached, and the height is fixed at 100, so this group stays at
		// the bottom and the settings group takes whatever height is left.
		addDataPanelData.height = 100;
		addDataPanel.setLayoutData(addDataPanelData);
		
		Group settingsPanel = new Group(parent, SWT.NONE);
		settingsPanel.setText(resources.getString("TV.Activate"));
		settingsPanel.setLayout(new FormLayout());
		FormData settingsPanelData = new FormData();
		settingsPanelData.left = new FormAttachment(0,MARGIN);
		// Attached above the add-data group with a MARGIN gap, and stretched from the top of the
		// tab.
		settingsPanelData.bottom = new FormAttachment(addDataPanel,-MARGIN);
		settingsPanelData.right = new FormAttachment(100,-MARGIN);
		settingsPanelData.top = new FormAttachment(0,MARGIN);
		settingsPanel.setLayoutData(settingsPanelData);

		settingsCheckbox = new Button(settingsPanel, SWT.CHECK);
		settingsCheckbox.setText(resources.getString("TV.Send"));
		settingsCheckbox.setFont(boldFont);
		// Toggling this checkbox runs onSettingsChanged, which enables or disables the dependent
		// connection controls.
		settingsCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onSettingsChanged();
			}
		});
		FormData settingsCheckboxData = new FormData();
		settingsCheckboxData.left = new FormAttachment(0, 20);
		settingsCheckboxData.height = 20;
		settingsCheckboxData.right = new FormAttachment(100, -20);
		settingsCheckboxData.top = new FormAttachment(0,20);
		settingsCheckbox.setLayoutData(settingsCheckboxData);
		
		Label serverLabel = new Label(settingsPanel, SWT.NONE);
		serverLabel.setText(resources.getString("TV.ServerAddress") + ":");
		FormData serverLabelData = new FormData();
		serverLabelData.left = new FormAttachment(0,40);
		serverLabelData.height = 20;
		// A fixed label width of 350 at x=40 sets the input column: text fields attached 10 px to
		// the right of this label start at x=400.
		serverLabelData.width = 350;
		serverLabelData.top = new FormAttachment(settingsCheckbox,20);
		serverLabel.setLayoutData(serverLabelData);
		
		serverText = new Text(settingsPanel, SWT.BORDER);
		serverText.setEnabled(false);
		FormData serverTextData = new FormData();
		serverTextData.left = new FormAttachment(serverLabel,10);
		// A top offset of 18 against the label's 20 moves the bordered text field up 2 px so that
		// its text lines up with the label.
		serverTextData.top = new FormAttachment(settingsCheckbox,18);
		serverTextData.right = new FormAttachment(100,-60);
		serverText.setLayoutData(serverTextData);
		
		lookupButton = new Button(settingsPanel, SWT.PUSH);
		lookupButton.setText("...");
		lookupButton.setEnabled(false);
		lookupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onLookup();
			}
		});
		FormData lookupButtonData = new FormData();
		lookupButtonData.left = new FormAttachment(serverText,0);
		lookupButtonData.height = 20;
		lookupButtonData.top = new FormAttachment(settingsCheckbox,18);
		// The lookup button runs from the right edge of serverText (at 100% minus 60) to 100%
		// minus 40, so it is 20 px wide.
		lookupButtonData.right = new FormAttachment(100,-40);
		lookupButton.setLayoutData(lookupButtonData);	
		
		Label portLabel = new Label(settingsPanel, SWT.NONE);
		portLabel.setText(resources.getString("TV.ServerPort") + ":");
		FormData portLabelData = new FormData();
		portLabelData.left = new FormAttachment(0,40);
		portLabelData.height = 20;
		portLabelData.width = 350;
		portLabelData.top = new FormAttachment(serverLabel,10);
		portLabel.setLayoutData(portLabelData);
		
		portText = new Text(settingsPanel, SWT.BORDER);
		portText.setEnabled(false);
		FormData portTextData = new FormData();
		// Attached to serverLabel rather than portLabel. Both labels sit at x=40 with width 350,
		// so the port field lines up with the server field in the same column.
		portTextData.left = new FormAttachment(serverLabel,10);
		portTextData.top = new FormAttachment(serverText,10);
		portTextData.right = new FormAttachment(100,-60);
		portText.setLayoutData(portTextData);
		
		portUpDown = new UpDownButton(settingsPanel);
		portUpDown.setEnabled(false);
		// The listener is given portText, so the up/down control acts on the port field. Both are
		// disabled until the send checkbox is ticked.
		portUpDown.setUpDownListener(new UpDownListener(portText));
		FormData upDownData = new FormData();
		upDownData.left = new FormAttachment(portText,0);
		upDownData.height = 26;
		// A top offset of 7 and a height of 26, against the field's 10, make the up/down control
		// slightly taller than the text field and centred on it.
		upDownData.top = new FormAttachment(serverText,7);
		upDownData.right = new FormAttachment(100,-40);
		portUpDown.setLayoutData(upDownData);	
		
		testConnectionButton = new Button(settingsPanel, SWT.PUSH);
		testConnectionButton.setText(resources.getString("TV.TestConnection"));
		testConnectionButton.setEnabled(false);
		testConnectionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onTestConnection();
			}
		});
		
		FormData testButtonData = new FormData();
		// Attaching to portLabel with an offset of 10 puts the button's left edge at x=400, the
		// same as the input fields above.
		testButtonData.left = new FormAttachment(portLabel,10);
		testButtonData.height = 30;
		testButtonData.top = new FormAttachment(portText, 10);
		testButtonData.right = new FormAttachment(100,-40);
		testConnectionButton.setLayoutData(testButtonData);

		addDataCheckbox = new Button(addDataPanel, SWT.CHECK);
		addDataCheckbox.setText(resources.getString("TV.DownloadAdd"));
		addDataCheckbox.setFont(boldFont);
		FormData addDataCheckboxData = new FormData();
		addDataCheckboxData.left = new FormAttachment(0, 20);
		addDataCheckboxData.height = 20;
		// A fixed width of 370 sets where the download button begins: 10 px to the right of this
		// checkbox.
		addDataCheckboxData.width = 370;
		addDataCheckboxData.top = new FormAttachment(0,25);
		addDataCheckbox.setLayoutData(addDataCheckboxData);
		
		downloadDataButton = new Button(addDataPanel, SWT.PUSH);
		downloadDataButton.setText(resources.getString("TV.DownloadAgain"));
		// Starts disabled, and onSettingsChanged does not change it.
		downloadDataButton.setEnabled(false);
		downloadDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onDownloadAddData();
			}
		});
		
		FormData downloadButtonData = new FormData();
		downloadButtonData.left = new FormAttachment(addDataCheckbox,10);
		downloadButtonData.height = 30;
		downloadButtonData.top = new FormAttachment(0,20);
		downloadButtonData.right = new FormAttachment(100,-40);
		downloadDataButton.setLayoutData(downloadButtonData);
	}
		
	/**
	 * Fills the names tab with two equal groups side by side. Each group holds a team-name field
	 * and a three-column player table. The groups and widgets are stored in the team1 and team2
	 * fields for subclasses to fill.
	 */
	private void initNamesPanel(Composite parent) {
		team1Group = new Group(parent, SWT.NONE);
		FormData team1GroupFD = new FormData();
		team1GroupFD.top = new FormAttachment(0, MARGIN);
		team1GroupFD.bottom = new FormAttachment(100,-MARGIN);
		team1GroupFD.left = new FormAttachment(0,MARGIN);
  	    // Splitting at 50% with MARGIN on each side leaves a 2×MARGIN gap between the two team
  	    // groups.
  	    team1GroupFD.right = new FormAttachment(50,-MARGIN);
  	    team1Group.setLayoutData(team1GroupFD);
  	    team1Group.setLayout(new FormLayout());
  	    team1Group.setFont(boldFont);
  	    
	    Label team1NameLabel = new Label(team1Group, SWT.NONE);
	    team1NameLabel.setText(resources.getString("TV.TeamName") + ":");
	    FormData team1NameLabelData = new FormData();
  	    team1NameLabelData.top = new FormAttachment(0, 10);
  	    team1NameLabelData.left = new FormAttachment(0, 10);
  	    team1NameLabelData.right = new FormAttachment(100, -10);
  	    team1NameLabel.setLayoutData(team1NameLabelData);
  	    
		team1Text = new Text(team1Group, SWT.BORDER);
		FormData team1TextFD = new FormData();
		team1TextFD.top = new FormAttachment(team1NameLabel, 2);
		team1TextFD.left = new FormAttachment(0, 10);
		team1TextFD.right = new FormAttachment(100, -10);
		team1Text.setLayoutData(team1TextFD);
  	    
  	    Label playersLabel = new Label(team1Group, SWT.NONE);
  	    playersLabel.setText(resources.getString("TV.PlayerName") + ":");
  	    FormData playersLabelData = new FormData();
  	    playersLabelData.top = new FormAttachment(team1Text, 10);
  	    playersLabelData.left = new FormAttachment(0, 10);
  	    playersLabelData.right = new FormAttachment(100, -10);
  	    playersLabel.setLayoutData(playersLabelData);
		
		// The table stretches to the group's bottom edge minus 10, so any extra dialog height goes
		// to the player list.
		team1Table = new Table(team1Group, SWT.HIDE_SELECTION | SWT.BORDER);
		team1Table.setHeaderVisible(true);
		FormData team1TableFD = new FormData();
		team1TableFD.top = new FormAttachment(playersLabel,2);
	   	team1TableFD.left = new FormAttachment(0,10);
	    team1TableFD.right = new FormAttachment(100,-10);
	    team1TableFD.bottom = new FormAttachment(100,-10);
	    team1Table.setLayoutData(team1TableFD);
	    team1Table.setLinesVisible(true);
	    
	    // The column widths add up to 325 px (145 + 90 + 90). The same col variable is reused for
	    // each column and again for team 2.
	    TableColumn col = new TableColumn(team1Table, SWT.NONE);
	    col.setWidth(145);
	    col.setText(resources.getString("TV.FullName"));
	    
	    col = new TableColumn(team1Table, SWT.NONE);
	    col.setWidth(90);
	    col.setText(resources.getString("TV.TVName"));
	    
	    col = new TableColumn(team1Table, SWT.NONE);
	    col.setWidth(90);
	    col.setText(resources.getString("TV.TVSurname"));

		// This repeats the team 1 layout in the right half, starting at 50% plus MARGIN.
		team2Group = new Group(parent, SWT.NONE);
		FormData team2GroupFD = new FormData();
		team2GroupFD.top = new FormAttachment(0, MARGIN);
		team2GroupFD.bottom = new FormAttachment(100,-MARGIN);
		team2GroupFD.left = new FormAttachment(50,MARGIN);
  	    team2GroupFD.right = new FormAttachment(100,-MARGIN);
  	    team2Group.setLayoutData(team2GroupFD);
  	    team2Group.setLayout(new FormLayout());
  	    team2Group.setFont(boldFont);
  	  
	    Label team2NameLabel = new Label(team2Group, SWT.NONE);
  	    team2NameLabel.setText(resources.getString("TV.TeamName"));
  	    FormData team2NameLabelData = new FormData();
  	    team2NameLabelData.top = new FormAttachment(0, 10);
  	    team2NameLabelData.left = new FormAttachment(0, 10);
  	    team2NameLabelData.right = new FormAttachment(100, -10);
  	    team2NameLabel.setLayoutData(team2NameLabelData);
  	    
		team2Text = new Text(team2Group, SWT.BORDER);
		FormData team2TextFD = new FormData();
		team2TextFD.top = new FormAttachment(team2NameLabel, 2);
		team2TextFD.left = new FormAttachment(0, 10);
		team2TextFD.right = new FormAttachment(100, -10);
		team2Text.setLayoutData(team2TextFD);
  	    
  	    Label team2PlayersLabel = new Label(team2Group, SWT.NONE);
		team2PlayersLabel.setText(resources.getString("TV.PlayerName"));
		FormData team2PlayersLabelData = new FormData();
		team2PlayersLabelData.top = new FormAttachment(team2Text, 10);
		team2PlayersLabelData.left = new FormAttachment(0, 10);
		team2PlayersLabelData.right = new FormAttachment(100, -10);
		team2PlayersLabel.setLayoutData(team2PlayersLabelData);
		
		team2Table = new Table(team2Group, SWT.HIDE_SELECTION | SWT.BORDER);
		team2Table.setHeaderVisible(true);
		FormData team2TableFD = new FormData();
		team2TableFD.top = new FormAttachment(team2PlayersLabel,2);
		team2TableFD.left = new FormAttachment(0,10);
	    team2TableFD.right = new FormAttachment(100,-10);
	    team2TableFD.bottom = new FormAttachment(100,-10);
	    team2Table.setLayoutData(team2TableFD);
	    team2Table.setLinesVisible(true);
	    
	    col = new TableColumn(team2Table, SWT.NONE);
	    col.setWidth(145);
	    col.setText(resources.getString("TV.FullName"));
	    
	    col = new TableColumn(team2Table, SWT.NONE);
	    col.setWidth(90);
	    col.setText(resources.getString("TV.TVName"));
	    
	    col = new TableColumn(team2Table, SWT.NONE);
	    col.setWidth(90);
	    col.setText(resources.getString("TV.TVSurname"));
	}
	
	/**
	 * Empty hooks called from the button handlers. The buttons do nothing beyond what a subclass
	 * puts in these overrides.
	 */
	protected void onSave() {}
	protected void onDownloadAddData() {}
	protected void onTestConnection() {}
	protected void onLookup() {}
	
	/**
	 * Copies the send checkbox state onto the five connection controls, so they are either all
	 * enabled or all disabled. It requires initGUI to have run first.
	 */
	protected void onSettingsChanged() {
		boolean state = settingsCheckbox.getSelection(); 
		serverText.setEnabled(state);
		lookupButton.setEnabled(state);
		portText.setEnabled(state);
		testConnectionButton.setEnabled(state);	
		portUpDown.setEnabled(state);
	}

	/**
	 * Passes a fixed 780×450 point and fixed arguments to GenericWindow.open, and returns its
	 * boolean result unchanged.
	 */
	public boolean open() {
		return super.open(new Point(780,450),null,false,null);
	}
}

/*
 * Builds the modal settings dialog: a folder with three tabs above a bottom band with OK and
 * Cancel buttons. The constructor swaps in an application-modal dialog shell. initGUI creates
 * every widget and stores the editable ones in protected fields, which stay null until it runs.
 * Each tab uses a three-column grid of label, input and a third control, which is an up/down
 * stepper wired to that input through an UpDownListener or a "..." button that calls a browse
 * hook. OK and the "..." buttons only forward to the empty hooks onOK, onChooseFile and
 * onChooseBackupFolder; Cancel disposes the shell.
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public abstract class ConfigWindowUI extends GenericWindow {
	
	/**
	 * The fields from here down to fastBreakText sit on the game tab, each paired with its own
	 * up/down stepper.
	 */
	protected Text quartersText;
	protected Text quarterLengthText;
	protected Text overtimeLengthText;
	protected Text foulsPerPlayerText;
	protected Text minPlayersText;
	protected Text maxPlayersText;
	protected Text minShirtNumberText;
	protected Text maxShirtNumberText;
	protected Text fastBreakText;
	protected Text videoAdjustmentText;
	/**
	 * The proxy, backup folder, video adjustment and clock port fields sit on the program tab.
	 */
	protected Text proxyServerText;
	protected Text proxyPortText;
	protected Text backupFolderText;
	protected Text clockPortText;
	/**
	 * Header and footer sit on the reports tab, each next to a "..." button that passes the field
	 * itself to onChooseFile.
	 */
	protected Text headerText;
	protected Text footerText;
	/**
	 * Read-only drop-down, so only items in its list can be picked; initGUI adds no items to it.
	 */
	protected Combo languageCombo;
	/**
	 * Kept as a field because the button band attaches its top edge to it.
	 */
	protected TabFolder tabFolder;

	/**
	 * Gap in pixels between the tab folder and the shell's top, left and right edges.
	 */
	private static final int MARGIN = 2;
	
	public ConfigWindowUI(Shell parent, ResourceBundle resources) {
		super(parent, resources);
		// Application-modal trim blocks input to the application's other windows until the dialog
		// is disposed.
		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);		
	}
		
	public void initGUI() {
		FormData fdLayout;
		FormLayout fl;
		
		// The tab folder is created first because the button band attaches to it; the folder ends
		// 50 pixels above the bottom, so the band below it is 50 pixels high.
		this.tabFolder = new TabFolder(this.shell, SWT.NONE);
		fdLayout = new FormData();
		fdLayout.top = new FormAttachment(0, MARGIN);
		fdLayout.bottom = new FormAttachment(100, -50);
		fdLayout.left = new FormAttachment(0, MARGIN);
		fdLayout.right = new FormAttachment(100, -MARGIN);
		this.tabFolder.setLayoutData(fdLayout);
		
		// Bottom band for the main buttons
		Composite cmp = new Composite(this.shell, SWT.BORDER);
		fdLayout = new FormData();
		fdLayout.top = new FormAttachment(this.tabFolder);
		fdLayout.bottom = new FormAttachment(100, 0);
		fdLayout.left = new FormAttachment(0, 0);
		fdLayout.right = new FormAttachment(100, 0);
		cmp.setLayoutData(fdLayout);
		
		fl = new FormLayout();
		cmp.setLayout(fl);
		
		Button btnOK = new Button(cmp, SWT.PUSH);
		btnOK.setText(resources.getString("OKButton"));
		fdLayout = new FormData();
		fdLayout.top = new FormAttachment(0, 4);
		fdLayout.bottom = new FormAttachment(100, -4);
		// OK and Cancel are 200 pixels wide each and sit 10 pixels either side of the centre; in a
		// band 500 pixels wide OK covers 40..240 and Cancel 260..460. In a band narrower than 420
		// pixels they reach past its edges.
		fdLayout.left = new FormAttachment(50, -210);
		fdLayout.right = new FormAttachment(50, -10);
		btnOK.setLayoutData(fdLayout);
		// As the default button, OK also fires on Enter, which leads to the same onOK call as a
		// click.
		this.shell.setDefaultButton(btnOK);
		btnOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onOK();
			}
		});
		
		Button btnCancel = new Button(cmp, SWT.PUSH);
		btnCancel.setText(resources.getString("CancelButton"));
		fdLayout = new FormData();
		fdLayout.top = new FormAttachment(0, 4);
		fdLayout.bottom = new FormAttachment(100, -4);
		fdLayout.left = new FormAttachment(50, 10);
		fdLayout.right = new FormAttachment(50, 210);
		btnCancel.setLayoutData(fdLayout);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel closes the dialog without calling onOK.
				shell.dispose();
			}
		});	
		
		TabItem tbi;
		
		tbi = new TabItem(this.tabFolder, SWT.NONE);
		tbi.setText(Utils.strPad(resources.getString("Conf.Reports"), 30));
		Composite tab = new Composite(this.tabFolder, SWT.NONE);
		// Three columns hold the label, the input and a third control; every row must fill all
		// three cells, or the widgets after it shift into the wrong columns.
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 20;
		gl.marginHeight = 20;
		gl.horizontalSpacing = 0;
		tab.setLayout(gl);
		tbi.setControl(tab);
		
		Label lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.Header"));
		// The 250-pixel width hint on the first label widens the whole first column, since the
		// cells of a grid column share one width; the later labels in this tab need no hint.
		GridData grdLayout = new GridData(250, SWT.DEFAULT);
		lbl.setLayoutData(grdLayout);
		this.headerText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.headerText.setLayoutData(grdLayout);
		Button btn = new Button(tab, SWT.NONE);
		btn.setText("...");
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The hook receives the widget itself, so one method can serve both the header and
				// the footer button.
				onChooseFile(headerText);
			}
		});
		
		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.Footer"));
		this.footerText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.footerText.setLayoutData(grdLayout);
		btn = new Button(tab, SWT.NONE);
		btn.setText("...");	
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onChooseFile(footerText);
			}
		});
		
		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.Language"));
		this.languageCombo = new Combo(tab, SWT.DROP_DOWN | SWT.READ_ONLY);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		// This row has no "..." button, so spanning two columns fills that cell and takes the
		// combo out to the right edge of the buttons above.
		grdLayout.horizontalSpan = 2;
		this.languageCombo.setLayoutData(grdLayout);
		
		tbi = new TabItem(this.tabFolder, SWT.NONE);
		tbi.setText(Utils.strPad(resources.getString("Conf.Game"), 30));
		tab = new Composite(this.tabFolder, SWT.NONE);
		gl = new GridLayout(3, false);
		gl.marginWidth = 20;
		gl.marginHeight = 20;
		gl.horizontalSpacing = 0;
		tab.setLayout(gl);
		tbi.setControl(tab);
				
		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.Quarters"));
		// The game tab's label column gets a 300-pixel hint, wider than the 250 used on the other
		// two tabs.
		grdLayout = new GridData(300, SWT.DEFAULT);
		lbl.setLayoutData(grdLayout);
		this.quartersText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.quartersText.setLayoutData(grdLayout);			
		UpDownButton upDownButton = new UpDownButton(tab);
		// Fixed 24-pixel height for the up/down control. The default width leaves it at its own size.
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		// Each row builds a fresh stepper and a fresh listener, and the listener is given the
		// field of its own row.
		upDownButton.setUpDownListener(new UpDownListener(this.quartersText));
		
		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.QuarterLength"));
		this.quarterLengthText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.quarterLengthText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.quarterLengthText));
		
		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.OvertimeLength"));
		this.overtimeLengthText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.overtimeLengthText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.overtimeLengthText));

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.Fouls"));
		this.foulsPerPlayerText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.foulsPerPlayerText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.foulsPerPlayerText));

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.MinPlayers"));
		this.minPlayersText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.minPlayersText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.minPlayersText));

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.MaxPlayers"));
		this.maxPlayersText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.maxPlayersText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.maxPlayersText));

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.MinShirt"));
		this.minShirtNumberText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.minShirtNumberText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.minShirtNumberText));

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.MaxShirt"));
		this.maxShirtNumberText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.maxShirtNumberText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.maxShirtNumberText));

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.FastBreak"));
		this.fastBreakText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.fastBreakText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.fastBreakText));

		tbi = new TabItem(this.tabFolder, SWT.NONE);
		tbi.setText(Utils.strPad(resources.getString("Conf.Program"), 30));
		tab = new Composite(this.tabFolder, SWT.NONE);
		gl = new GridLayout(3, false);
		gl.marginWidth = 20;
		gl.marginHeight = 20;
		gl.horizontalSpacing = 0;
		tab.setLayout(gl);
		tbi.setControl(tab);
				
		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.ProxyServer"));
		grdLayout = new GridData(250, SWT.DEFAULT);
		lbl.setLayoutData(grdLayout);
		this.proxyServerText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		// The proxy server row has no third control, so the field spans two columns to keep the
		// next label in the first column.
		grdLayout.horizontalSpan = 2;
		this.proxyServerText.setLayoutData(grdLayout);

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.ProxyPort"));
		this.proxyPortText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.proxyPortText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.proxyPortText));

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.BackupFolder"));
		this.backupFolderText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.backupFolderText.setLayoutData(grdLayout);			
		// The third cell here is a "..." button, not a stepper; its hook takes no argument, unlike
		// onChooseFile.
		Button btnPath = new Button(tab, SWT.NONE);
		btnPath.setText("...");
		btnPath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onChooseBackupFolder();
			}
		});

		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Video.Config"));
		this.videoAdjustmentText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.videoAdjustmentText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.videoAdjustmentText));
		
		lbl = new Label(tab, SWT.NONE);
		lbl.setText(resources.getString("Conf.ClockPort"));
		this.clockPortText = new Text(tab, SWT.BORDER);
		grdLayout = new GridData(GridData.FILL_HORIZONTAL);
		this.clockPortText.setLayoutData(grdLayout);			
		upDownButton = new UpDownButton(tab);
		grdLayout = new GridData(SWT.DEFAULT, 24);
		upDownButton.setLayoutData(grdLayout);
		upDownButton.setUpDownListener(new UpDownListener(this.clockPortText));
		
	}
	
	public boolean open() {
		// Hands a 500 by 450 point, a false flag and two nulls to the inherited open, and returns
		// its result; the comparison dialog passes true in that slot.
		return super.open(new Point(500, 450), null, false, null);
	}	
	
	// Callbacks
	protected void onOK() { }
	/**
	 * An empty hook; the backup-folder "..." button does nothing until a subclass overrides it.
	 */
	protected void onChooseBackupFolder() { }
	/**
	 * Receives headerText or footerText, depending on which "..." button on the reports tab was
	 * clicked.
	 */
	protected void onChooseFile(Text w) { }

}

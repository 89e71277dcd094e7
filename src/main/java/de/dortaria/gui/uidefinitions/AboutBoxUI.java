package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AboutBoxUI extends GenericWindow {

	private static final int MARGIN = 2;

	protected Label versionLabel;
	protected Button updateButton;

	public AboutBoxUI(Shell parentShell, ResourceBundle resources) {
		super(parentShell, resources);
		// Application-modal, so the user cannot interact with the application's other windows
		// while the dialog is open.
		shell = new Shell(parentShell, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
	}
	
	public void initGUI() {
		Font headerFont = loadFont("big", new FontData("Arial", 12, SWT.BOLD));
		
		// The text area spans the shell from the top edge down to 70% of its height; for a 300 px
		// shell that is 0 to 210 px, and the button area at 51 takes 210 to 300 px.
		Composite compText = new Composite(shell, SWT.NONE);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.right = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0,0);
		fd.bottom = new FormAttachment(70,0);
		compText.setLayoutData(fd);
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 15;
		compText.setLayout(layout);
		
		Composite compButton = new Composite(shell, SWT.BORDER);
		fd = new FormData();
		fd.top = new FormAttachment(70, 0);
		fd.bottom = new FormAttachment(100,0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100, 0);
		compButton.setLayoutData(fd);
		
		compButton.setLayout(new FormLayout());
		// The two buttons split the bar at its centre with a 20 px gap; for a 400 px wide bar
		// Close spans 10 to 190 px and Updates 210 to 390 px.
		Button buttonOK = new Button(compButton, SWT.PUSH);
		buttonOK.setText(resources.getString("About.Close"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 4);
		fd.bottom = new FormAttachment(100, -4);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(50, -10);
		buttonOK.setLayoutData(fd);
		// Pressing Enter in the dialog activates Close.
		shell.setDefaultButton(buttonOK);
		buttonOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		
		updateButton = new Button(compButton, SWT.PUSH);
		updateButton.setText(resources.getString("About.Updates"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 4);
		fd.bottom = new FormAttachment(100, -4);
		fd.left = new FormAttachment(50, 10);
		fd.right = new FormAttachment(100, -10);
		updateButton.setLayoutData(fd);	
		updateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onUpdate();
			}
		});
		
		// The logo gets no FormData, so it sits at the top-left corner inside the 10/15 px
		// margins, and the three text labels are attached 10 px to its right.
		Label labLogo = new Label(compText, SWT.BORDER);
		labLogo.setImage(loadImage("logo","fiba_logo.png"));
		
		Label labText = new Label(compText, SWT.NONE);
		labText.setFont(headerFont);
		labText.setText(resources.getString("AppTitle"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(labLogo, 10);
		fd.right = new FormAttachment(100, 0);
		labText.setLayoutData(fd);	
		
		Label labCopyright = new Label(compText, SWT.NONE);
		labCopyright.setText(resources.getString("About.Copyright"));
		fd = new FormData();
		fd.top = new FormAttachment(labText, 5);
		fd.left = new FormAttachment(labLogo, 10);
		fd.right = new FormAttachment(100, 0);
		labCopyright.setLayoutData(fd);	
		
		versionLabel = new Label(compText, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(labCopyright, 20);
		fd.left = new FormAttachment(labLogo, 10);
		fd.right = new FormAttachment(100, 0);
		versionLabel.setLayoutData(fd);	
	}
	
	@Override
	public boolean open() {
		// Passes the parent shell's current size as the first argument.
		return super.open(shell.getParent().getSize(), null, true, null);
	}
	
	/**
	 * Stub function, is meant to be overridden
	 */
	protected void onUpdate() {
	}

}

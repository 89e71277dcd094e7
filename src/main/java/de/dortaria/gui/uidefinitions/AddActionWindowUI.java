/*
 * Builds a modal dialog that lets the user pick one action type from a column of radio buttons.
 * There is one button per TActionType constant except Delete, Edit, Clock and Quarter. Each button
 * carries its type as widget data and is collected in radioButtons, so onOK, which is empty here
 * and meant for a subclass, can find the selected type. Cancel disposes the shell, and open
 * supplies the "History.CreateNew" string.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.gui.GenericWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public abstract class AddActionWindowUI extends GenericWindow {

	/**
	 * The buttons appear in the declaration order of TActionType.values(), minus the skipped
	 * constants.
	 */
	protected List<Button> radioButtons;
	
	public AddActionWindowUI(Shell parentShell, ResourceBundle resources) {
		super(parentShell, resources);
		shell = new Shell(parentShell, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		radioButtons = new ArrayList<Button>();
	}

	public void initGUI() {
		// The button bar is a fixed 40 px strip at the bottom of the shell; the group at 201 fills
		// everything above it, leaving a 4 px gap.
		Composite compButtonBar = new Composite(shell, SWT.NONE);
		FormData fd = new FormData();
		fd.bottom = new FormAttachment(100, 0);
		fd.height = 40;
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		compButtonBar.setLayoutData(fd);
		compButtonBar.setLayout(new FormLayout());
		
		Button buttonOk = new Button(compButtonBar, SWT.PUSH);
		buttonOk.setText(resources.getString("OKButton"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 4);
		fd.bottom = new FormAttachment(100, -4);
		fd.left = new FormAttachment(0, 20);
		fd.right = new FormAttachment(50, -10);
		buttonOk.setLayoutData(fd);
		shell.setDefaultButton(buttonOk);
		buttonOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onOK();
			}
		});
		Button buttonCancel = new Button(compButtonBar, SWT.PUSH);
		buttonCancel.setText(resources.getString("CancelButton"));
		fd = new FormData();
		fd.top = new FormAttachment(0, 4);
		fd.bottom = new FormAttachment(100, -4);
		fd.left = new FormAttachment(50, 10);
		fd.right = new FormAttachment(100, -20);
		buttonCancel.setLayoutData(fd);
		buttonCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		
		Group group = new Group(shell,SWT.NONE);
		group.setText(resources.getString("History.AddType"));
		fd=new FormData();
		fd.top = new FormAttachment(0, 4);
		fd.left = new FormAttachment(0, 4);
		fd.right=new FormAttachment(100, -4);
		fd.bottom=new FormAttachment(compButtonBar, -4);
		group.setLayoutData(fd);	
		// A single column, so the radio buttons stack one per row with 20 px side margins.
		GridLayout gl = new GridLayout(1, true);
		gl.marginLeft=20;
		gl.marginRight=20;
		group.setLayout(gl);

		Button button;
		for(TActionType t:TActionType.values()) {
			// these two actions will never be added in the list
			if(t==TActionType.Delete) continue;
			if(t==TActionType.Edit) continue;
			
			// Clock and Quarter are skipped as well, so four types never get a button.
			if(t==TActionType.Clock) continue;
			if(t==TActionType.Quarter) continue;
			button=new Button(group,SWT.RADIO);
			// The label is looked up by the constant's toString(), so each offered type needs a
			// resource key of that name, or getString throws MissingResourceException.
			button.setText(resources.getString(t.toString()));
			// Storing the enum on the button lets the OK handler map the selected radio button
			// back to its action type without parsing its label.
			button.setData(t);
			radioButtons.add(button);
		}
	}
	
	@Override
	public boolean open() {
		return super.open(shell.getParent().getSize(), null, true, resources.getString("History.CreateNew"));
	}

	protected void onOK() {
	}
}

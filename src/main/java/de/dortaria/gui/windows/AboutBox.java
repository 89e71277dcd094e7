/*
 * Puts a fixed version string into the about dialog's label, and on update disables the button
 * before starting an AutoUpdate for the dialog's shell.
 */
package de.dortaria.gui.windows;

import de.dortaria.gui.AutoUpdate;
import de.dortaria.gui.uidefinitions.AboutBoxUI;

import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Shell;

public class AboutBox extends AboutBoxUI {

	public AboutBox(Shell parent, ResourceBundle resources) {
		super(parent, resources);
	}

	public void loadData() throws Exception {
		String version = String.format("Version: %d.%d.%d", 3, 5, 5);
		versionLabel.setText(version);
	}

	protected void onUpdate() {
		updateButton.setEnabled(false);
		AutoUpdate autoUpdate = new AutoUpdate(false, shell);
		autoUpdate.start();
	}

}

/*
 * Dialog that shows a translated general error prefix followed by the message, with the detail
 * text below it; choosing send closes it with dialogResult set to true.
 */
package de.dortaria.gui.windows;

import de.dortaria.gui.uidefinitions.ErrorWindowUI;

import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Shell;

public class ErrorWindow extends ErrorWindowUI {
	
	private String errorText;
	
	private String errorMessage;

	public ErrorWindow(Shell shell, String errorMessage, String errorText) {
		// The dialog loads its own "Translations" bundle instead of taking one from the caller.
		super(shell, ResourceBundle.getBundle("Translations"));
		this.errorText = errorText;
		this.errorMessage = errorMessage;
	}

	@Override
	public void loadData() throws Exception {
		detailsText.setText(errorText);
		messageLabel.setText(resources.getString("Error.General") + errorMessage);
	}

	@Override
	protected void onSend() {
		this.dialogResult = true;
		shell.dispose();
	}
}

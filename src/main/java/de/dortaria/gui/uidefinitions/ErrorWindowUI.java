/*
 * Shows a modal error dialog: a bold message beside an error icon, a question line, Yes, No and
 * show-details buttons, and a hidden read-only details area that the third button toggles. initGUI
 * creates the widgets and keeps the message label, details text and details button in protected
 * fields for subclasses to fill. open configures the shell, calls initGUI and then loadData, and
 * runs its own event loop until the shell is disposed. Yes only calls the empty onSend hook, No
 * disposes the shell, and open returns dialogResult after the loop ends.
 */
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class ErrorWindowUI extends GenericWindow {

	protected Text detailsText;

	protected Button detailsButton;

	protected Label messageLabel;

	/**
	 * Bold variant of the shell font, created in initGUI through loadFont and applied to the
	 * message label.
	 */
	protected Font customFont;

	/**
	 * Handles the send button click.
	 */
	protected void onSend() {
	}

	/**
	 * Creates a new error window.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param resourceBundle
	 *            The resources.
	 */
	public ErrorWindowUI(Shell parentShell, ResourceBundle resourceBundle) {
		super(parentShell, resourceBundle);
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	/**
	 * Initializes the controls.
	 */
	@Override
	public void initGUI() {
		// Copies the first FontData of the shell's font and sets it to bold, so the message keeps
		// the same face and size.
		FontData fontData = shell.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		customFont = loadFont("bold", fontData);

		// The upper part of the dialog which contains the explanation
		Group upperPart = new Group(shell, SWT.NONE);
		upperPart.setLayout(new FormLayout());
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		// No bottom attachment, so the group's height comes from its children: the 90 px message
		// row plus the 30 px question row.
		upperPart.setLayoutData(data);

		Composite messagePart = new Composite(upperPart, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.height = 90;
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		messagePart.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 25;
		layout.marginWidth = 20;
		layout.marginHeight = 10;
		messagePart.setLayout(layout);

		Label errLabel = new Label(messagePart, SWT.NONE);
		errLabel.setImage(loadImage("error", "error.gif"));

		messageLabel = new Label(messagePart, SWT.NONE);
		messageLabel.setFont(customFont);

		Composite questionPart = new Composite(upperPart, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(messagePart, 0);
		data.height = 30;
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		questionPart.setLayoutData(data);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginLeft = 20;
		rowLayout.marginRight = 20;
		rowLayout.spacing = 20;
		questionPart.setLayout(rowLayout);
		new Label(questionPart, SWT.NONE).setText(resources
				.getString("Error.Send"));

		// The lower part containing the buttons
		Composite buttonPart = new Composite(shell, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(upperPart, 5);
		data.height = 40;
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		buttonPart.setLayoutData(data);
		rowLayout = new RowLayout();
		rowLayout.marginLeft = 20;
		rowLayout.marginRight = 20;
		rowLayout.spacing = 20;
		// justify spreads the three 100 by 30 buttons across the row's width.
		rowLayout.justify = true;
		buttonPart.setLayout(rowLayout);

		Button yesButton = new Button(buttonPart, SWT.PUSH);
		yesButton.setText(resources.getString("Error.Yes"));
		yesButton.setLayoutData(new RowData(100, 30));
		yesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onSend();
			}
		});
		// Enter triggers onSend.
		shell.setDefaultButton(yesButton);

		Button noButton = new Button(buttonPart, SWT.PUSH);
		noButton.setText(resources.getString("Error.No"));
		noButton.setLayoutData(new RowData(100, 30));
		noButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				shell.dispose();
			}
		});

		detailsButton = new Button(buttonPart, SWT.PUSH);
		detailsButton.setText(resources.getString("Error.ShowDetails"));
		detailsButton.setLayoutData(new RowData(100, 30));
		// detailsText is assigned further down, which works because this listener only runs after
		// initGUI has finished.
		detailsButton.addSelectionListener(new SelectionAdapter() {

			// Toggles the details text; a negative height keeps it collapsed.
			@Override
			public void widgetSelected(SelectionEvent event) {
				FormData data = (FormData) detailsText.getLayoutData();
				// On the first click, -250 becomes 250 and the text is shown; the second click
				// flips it back to -250 and hides it.
				data.height = -data.height;
				detailsText.setVisible(!detailsText.isVisible());
				// The label is chosen after the toggle, so it names the action that the next click
				// will perform.
				detailsButton
						.setText(detailsText.isVisible() ? resources
								.getString("Error.HideDetails") : resources
								.getString("Error.ShowDetails"));
				// pack resizes the shell to its new preferred size, growing or shrinking it by the
				// details area.
				shell.pack();
			}

		});

		// Details Text
		detailsText = new Text(shell, SWT.MULTI | SWT.BORDER);
		data = new FormData();
		data.top = new FormAttachment(buttonPart, 5);
		// Starts negative while the text starts hidden; the toggle only flips the sign, so these
		// two initial values must stay in step.
		data.height = -250;
		data.width = 400;
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		data.bottom = new FormAttachment(100, -5);
		detailsText.setLayoutData(data);
		detailsText.setEditable(false);
		detailsText.setVisible(false);
	}

	/**
	 * Opens the window.
	 */
	@Override
	public boolean open() {
		shell.setText(resources.getString("AppTitle"));
		// Initial size only; the details toggle later repacks the shell.
		shell.setSize(400, 220);
		shell.setImage(loadImage("icon", "fiba.gif"));
		// The FormData attachments set in initGUI take effect only because the shell uses a
		// FormLayout.
		shell.setLayout(new FormLayout());
		initGUI();

		// A failing loadData is printed and ignored, so the dialog still opens, possibly with an
		// empty message and details.
		try {
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		shell.open();

		// Blocks the caller until the shell is disposed by any means, sleeping whenever no events
		// are queued.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Allow for final disposal of this window and loaded resources.
		super.dispose();
		// Returned after super.dispose; this class never assigns dialogResult, so the value is
		// whatever was set elsewhere before the shell closed.
		return dialogResult;
	}
}

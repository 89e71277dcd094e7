/*
 * Builds the controls of a modal video-export dialog and sends their events to overridable hooks.
 * The constructor puts a dialog-trimmed, application-modal shell into the inherited shell field.
 * initGUI then fills that shell with three parts: a path group for the folder and file name, a
 * format group with three read-only combos, and an OK/Cancel bar. The "..." button hands
 * folderText to onChooseFolder, OK calls onExport, and Cancel disposes the shell. The protected
 * widget fields stay null until initGUI has run, so subclasses can use them only after that call.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class VideoExportWindowUI extends GenericWindow
{
	/**
	 * Constructor
	 * @param parent
	 *            Parent's shell
	 * @param messageBundle
	 *            resource bundle for labels
	 */
	public VideoExportWindowUI(Shell parent, ResourceBundle messageBundle)
	{
		super(parent, messageBundle);
		// The shell is replaced after the super call, so every later use of shell in this class
		// refers to this modal dialog, including its use as the parent of the groups built in
		// initGUI.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	@Override
	public void initGUI()
	{
		/* Paths Group */

		Group pathGroup = new Group(shell, SWT.NONE);
		pathGroup.setText(resources.getString("Video.ExportParameters"));

		// FormAttachment takes a percentage of the parent plus an offset. Left and top at 0% plus
		// 4 and right at 100% minus 4 leave a 4-pixel gap to the shell edges. The height is fixed
		// at 80, so this group does not grow with the dialog.
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 4);
		formData.top = new FormAttachment(0, 4);
		formData.right = new FormAttachment(100, -4);
		formData.height = 80;
		pathGroup.setLayoutData(formData);

		// Three columns hold the label, a stretching text field and the "..." button. The second
		// row uses the same grid, so both text fields start in the same column.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 20;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 10;
		pathGroup.setLayout(gridLayout);

		new Label(pathGroup, SWT.NONE).setText(resources.getString("Video.FolderName"));

		folderText = new Text(pathGroup, SWT.BORDER);
		folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button changeButton = new Button(pathGroup, SWT.NONE);
		changeButton.setText("...");
		changeButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The widget itself is passed, so the hook can read the current folder and also
				// write a chosen one back into the field.
				onChooseFolder(folderText);
			}
		});

		Label fileLabel = new Label(pathGroup, SWT.NONE);
		fileLabel.setText(resources.getString("Video.FileName"));
		// The width hint of 200 fixes the first column. The audio label in the format group uses
		// the same width and the same 20-pixel margins, so the labels of both groups line up.
		fileLabel.setLayoutData(new GridData(200, SWT.DEFAULT));

		fileText = new Text(pathGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Spanning two columns lets the file name run under both the folder field and the "..."
		// button.
		gridData.horizontalSpan = 2;
		fileText.setLayoutData(gridData);

		/* Video Format Group */

		Group formatGroup = new Group(shell, SWT.NONE);
		formatGroup.setText(resources.getString("Video.Format"));

		formData = new FormData();
		formData.left = new FormAttachment(0, 4);
		formData.top = new FormAttachment(pathGroup, 4);
		formData.right = new FormAttachment(100, -4);
		// The top follows the path group and the bottom stops 50 pixels above the shell bottom.
		// This group therefore takes up any extra height and leaves a 50-pixel strip for the
		// buttons.
		formData.bottom = new FormAttachment(100, -50);
		formatGroup.setLayoutData(formData);

		gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 20;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 10;
		formatGroup.setLayout(gridLayout);

		Label audioCodecLabel = new Label(formatGroup, SWT.NONE);
		audioCodecLabel.setLayoutData(new GridData(200, SWT.DEFAULT));
		audioCodecLabel.setText(resources.getString("Video.AudioCodec"));
		// READ_ONLY lets the user pick only existing items. Nothing here adds items, so the combos
		// stay empty until other code fills them.
		audioCombo = new Combo(formatGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 200;
		audioCombo.setLayoutData(gridData);

		new Label(formatGroup, SWT.NONE).setText(resources.getString("Video.VideoCodec"));
		videoCombo = new Combo(formatGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		videoCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(formatGroup, SWT.NONE).setText(resources.getString("Video.Container"));
		formatCombo = new Combo(formatGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		formatCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		/* ok and cancel buttons */

		Composite buttons = new Composite(shell, SWT.BORDER);
		formData = new FormData();
		formData.top = new FormAttachment(formatGroup);
		formData.bottom = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		buttons.setLayoutData(formData);
		buttons.setLayout(new FormLayout());

		Button button = new Button(buttons, SWT.PUSH);
		button.setText(resources.getString("OKButton"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, -5);
		formData.left = new FormAttachment(0, 20);
		// OK spans from 20 pixels in from the left to 20 pixels before the middle, and Cancel
		// mirrors it on the right half. In a bar about 500 pixels wide, OK covers roughly 20 to
		// 230 and Cancel 270 to 480.
		formData.right = new FormAttachment(50, -20);
		button.setLayoutData(formData);
		// As the default button, OK is triggered by pressing Enter in the dialog, which calls
		// onExport.
		shell.setDefaultButton(button);

		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onExport();
			}
		});

		button = new Button(buttons, SWT.PUSH);
		button.setText(resources.getString("CancelButton"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, -5);
		formData.left = new FormAttachment(50, 20);
		formData.right = new FormAttachment(100, -20);
		button.setLayoutData(formData);

		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Cancel only disposes the shell; onExport is not called on this path.
				shell.dispose();
			}
		});

	}

	/**
	 * Open this window with size 500x400
	 */
	public boolean open()
	{
		// The window title comes from the Video.Export resource key.
		return super.open(new Point(500, 400), null, true, resources.getString("Video.Export"));
	}

	/**
	 * Maintained by subclass
	 */
	protected void onExport()
	{}

	/**
	 * Maintained by subclass
	 * 
	 * @param text
	 */
	protected void onChooseFolder(Text text)
	{}

	/* ======================================= */

	protected Text fileText;
	/**
	 * Filled in by initGUI; the "..." button passes this field to onChooseFolder.
	 */
	protected Text folderText;
	/**
	 * This is the first format combo, with a width hint of 200; the video and container combos
	 * below share its column.
	 */
	protected Combo audioCombo;
	protected Combo videoCombo;
	protected Combo formatCombo;
}

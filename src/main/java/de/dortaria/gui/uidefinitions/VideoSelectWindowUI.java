/*
 * Builds a modal, resizable window for picking a video file, marking two points in it and
 * confirming, and passes each user action to an overridable hook. The constructor installs the
 * shell and a dispose listener, so onClose runs whenever the shell is disposed. initGUI stacks
 * four parts from top to bottom: a file-selection group, a mark group with tip-off and halftime
 * buttons and their value labels, a group holding a VideoPlayer, and an OK/Cancel bar. Choose
 * calls onChoose, the mark buttons call onMark with 0 or 1, and OK calls onSave. The protected
 * labels, text field and player exist only after initGUI has run.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.VideoPlayer;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class VideoSelectWindowUI extends GenericWindow
{

	/**
	 * Constructor
	 * @param parent
	 *            Parent's shell
	 * @param messageBundle
	 *            resource bundle for labels
	 */
	public VideoSelectWindowUI(Shell parent, ResourceBundle messageBundle)
	{
		super(parent, messageBundle);

		// Assigning the inherited shell field here means initGUI builds into this shell, and the
		// dispose listener below is tied to it.
		shell = new Shell(parent, SWT.MIN | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.addDisposeListener(new DisposeListener()
		{

			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				// This fires on every disposal, including the Cancel button's shell.dispose() and
				// any disposal done by subclass code. As a result, onClose runs on every way the
				// window goes away.
				onClose();
			}
		});
	}

	@Override
	public void initGUI()
	{
		FormLayout mainLayout = new FormLayout();
		mainLayout.marginWidth = 5;
		mainLayout.marginHeight = 0;
		shell.setLayout(mainLayout);

		// One font object is shared by both point labels below. The "bold" key is passed to
		// loadFont together with the font description.
		Font font = loadFont("bold", new FontData("Courier New", 10, SWT.BOLD));

		/* select video file */

		Group selectGroup = new Group(shell, SWT.NONE);
		selectGroup.setText("1. " + resources.getString("Video.SelectTitle"));
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		// A fixed height of 35 keeps this row compact; the offsets of the child widgets are
		// measured inside it.
		formData.height = 35;
		selectGroup.setLayoutData(formData);
		selectGroup.setLayout(new FormLayout());

		Label label = new Label(selectGroup, SWT.NONE);
		label.setText(resources.getString("Video.VideoFile"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, 0);
		// A fixed width of 70 reserves room for the label, so the left edge of the text field does
		// not shift with the length of the label text.
		formData.width = 70;
		label.setLayoutData(formData);

		Button button = new Button(selectGroup, SWT.PUSH);
		button.setText(resources.getString("Video.Choose"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.bottom = new FormAttachment(100, -5);
		formData.width = 80;
		button.setLayoutData(formData);
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onChoose();
			}
		});

		videoFileLocation = new Text(selectGroup, SWT.BORDER);
		// Disabled, so the user cannot type a path; the text changes only when code sets it.
		videoFileLocation.setEnabled(false);
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		// The field stretches between the label and the Choose button. It takes all the width left
		// after the 70-pixel label, the 80-pixel button and the 5-pixel gaps.
		formData.right = new FormAttachment(button, -5);
		formData.bottom = new FormAttachment(100, -5);
		formData.left = new FormAttachment(label, 5);
		videoFileLocation.setLayoutData(formData);

		Group markGroup = new Group(shell, SWT.NONE);
		formData = new FormData();
		// The negative offset pulls this untitled group 5 pixels up, so it overlaps the bottom of
		// the select group.
		formData.top = new FormAttachment(selectGroup, -5);
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		formData.height = 40;
		markGroup.setLayoutData(formData);
		markGroup.setLayout(new FormLayout());

		Button tipoffButton = new Button(markGroup, SWT.PUSH);
		tipoffButton.setText(resources.getString("Video.MarkTipOff"));
		tipoffButton.setImage(loadImage("mark", "mark.png"));
		formData = new FormData();
		// A top offset of -5 lets the button reach 5 pixels above the group's top edge.
		formData.top = new FormAttachment(0, -5);
		formData.right = new FormAttachment(50, 0);
		// The tip-off button takes the 200 pixels just left of the centre, and the halftime button
		// takes the last 200 pixels of the group. For an 850-pixel-wide group that gives 225 to
		// 425 and 650 to 850.
		formData.left = new FormAttachment(50, -200);
		formData.bottom = new FormAttachment(100, 0);
		tipoffButton.setLayoutData(formData);
		tipoffButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Index 0 marks the tip-off; the halftime button below passes index 1.
				onMark(0);
			}
		});

		// The button variable is reused from here on, so it now holds the halftime button rather
		// than the Choose button.
		button = new Button(markGroup, SWT.PUSH);
		button.setText(resources.getString("Video.MarkHalftime"));
		button.setImage(loadImage("mark", "mark.png"));
		formData = new FormData();
		formData.top = new FormAttachment(0, -5);
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(100, -200);
		formData.bottom = new FormAttachment(100, 0);
		button.setLayoutData(formData);
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onMark(1);
			}
		});

		label = new Label(markGroup, SWT.NONE);
		label.setText(resources.getString("Video.TipoffPoint"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, 0);
		formData.width = 150;
		label.setLayoutData(formData);

		tipoffPoint = new Label(markGroup, SWT.NONE);
		tipoffPoint.setFont(font);
		// Right-aligned in a 50-pixel box that ends 10 pixels left of the tip-off button, so the
		// value sits against the button whatever its length.
		tipoffPoint.setAlignment(SWT.RIGHT);
		formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.right = new FormAttachment(tipoffButton, -10);
		formData.bottom = new FormAttachment(100, 0);
		formData.width = 50;
		tipoffPoint.setLayoutData(formData);

		label = new Label(markGroup, SWT.NONE);
		label.setText(resources.getString("Video.HalftimePoint"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		// Starts 5 pixels right of the centre line, which is where the tip-off button ends.
		formData.left = new FormAttachment(50, 5);
		formData.bottom = new FormAttachment(100, 0);
		formData.width = 150;
		label.setLayoutData(formData);

		halftimePoint = new Label(markGroup, SWT.NONE);
		halftimePoint.setFont(font);
		halftimePoint.setAlignment(SWT.RIGHT);
		formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		// Anchored through the reused button variable, which at this point is the halftime button.
		formData.right = new FormAttachment(button, -10);
		formData.bottom = new FormAttachment(100, 0);
		formData.width = 50;
		halftimePoint.setLayoutData(formData);

		/* video select zone */

		Group videoGroup = new Group(shell, SWT.NONE);
		videoGroup.setText("2." + resources.getString("Video.BoxTitle"));
		formData = new FormData();
		formData.top = new FormAttachment(markGroup, 0); // connected to upper group
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, -50); // 5+10+30+5
		videoGroup.setLayoutData(formData);
		// FillLayout makes the player fill the whole group, so the player needs no layout data of
		// its own.
		videoGroup.setLayout(new FillLayout());

		// The player is given this window as well as its parent group, and its initGUI is called
		// right after construction.
		videoPlayer = new VideoPlayer(videoGroup, this);
		videoPlayer.initGUI();

		/* button bar */

		Composite buttons = new Composite(shell, SWT.BORDER);
		formData = new FormData();
		// The bar fills the 50 pixels left free under the video group.
		formData.top = new FormAttachment(videoGroup);
		formData.bottom = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		buttons.setLayoutData(formData);
		buttons.setLayout(new FormLayout());

		button = new Button(buttons, SWT.PUSH);
		button.setText(resources.getString("OKButton"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, -5);
		// OK runs from 250 to 20 pixels left of centre, and Cancel mirrors it right of centre;
		// each is 230 pixels wide. In an 850-pixel bar, OK covers 175 to 405 and Cancel 445 to
		// 675.
		formData.left = new FormAttachment(50, -250);
		formData.right = new FormAttachment(50, -20);
		button.setLayoutData(formData);
		// Pressing Enter triggers OK and so calls onSave.
		shell.setDefaultButton(button);

		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onSave();
			}
		});

		button = new Button(buttons, SWT.PUSH);
		button.setText(resources.getString("CancelButton"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.bottom = new FormAttachment(100, -5);
		formData.left = new FormAttachment(50, 20);
		formData.right = new FormAttachment(50, 250);
		button.setLayoutData(formData);
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Disposing here also fires the dispose listener from the constructor, so onClose
				// runs after Cancel.
				shell.dispose();
			}
		});
	}

	/**
	 * Open this window with size 860x700
	 */
	public boolean open()
	{
		return super.open(new Point(860, 700), new Point(860, 700), false, null);
	}

	/**
	 * Maintained by subclass
	 */
	protected void onChoose()
	{}

	/**
	 * Maintained by subclass
	 */
	protected void onSave()
	{}

	/**
	 * Maintained by subclass
	 */
	protected void onClose()
	{}

	/**
	 * Maintained by subclass
	 * 
	 * @param id
	 *            0 => mark tip-off, 1 => mark halftime point
	 */
	protected void onMark(int id)
	{}

	/* =============================================== */

	protected Label halftimePoint;
	/**
	 * Value label beside the tip-off button, drawn in the shared bold font; it stays empty until
	 * code sets its text.
	 */
	protected Label tipoffPoint;
	/**
	 * Disabled text field; it can only be changed by code, never typed into.
	 */
	protected Text videoFileLocation;
	/**
	 * Player created inside the video group by initGUI; it is null before that call.
	 */
	protected VideoPlayer videoPlayer;
}

/*
 * Builds a maximised video window split by a draggable sash. A filter panel sits on the left; a
 * toolbar, a timeline area and a VideoPlayer sit on the right. Each toolbar button, the filter
 * callback and the close action call an overridable hook, so the layout code holds no behaviour of
 * its own. Both the window trim and the toolbar Close button end in onClose. The protected
 * filterElement, videoPlayer and timelinePanel fields are set by initGUI and are null before it.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.FilterElement;
import de.dortaria.gui.components.VideoPlayer;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;

public abstract class VideoWindowUI extends GenericWindow
{

	/**
	 * Constructor
	 * @param parent
	 * @param messageBundle
	 */
	public VideoWindowUI(Shell parent, ResourceBundle messageBundle)
	{
		super(parent, messageBundle);

		shell = new Shell(parent, SWT.BORDER | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		center = false;
		// onClose runs when the window is closed from its trim. The event is vetoed, so the shell
		// closes only if onClose disposes it.
		shell.addListener(SWT.Close, new Listener()
		{

			@Override
			public void handleEvent(Event event)
			{
				event.doit = false;
				onClose();
			}
		});
	}

	@Override
	public void initGUI()
	{
		/* left sash */

		final Sash selectSash = new Sash(shell, SWT.VERTICAL);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		// The sash starts at 35% of the shell width. The filter panel and every right-hand widget
		// attach to it, so moving the sash resizes both sides.
		data.left = new FormAttachment(35, 0);
		selectSash.setLayoutData(data);
		selectSash.addListener(SWT.Selection, new Listener()
		{

			@Override
			public void handleEvent(Event event)
			{
				// A drag is accepted only while the sash stays more than 260 pixels from the left
				// edge and more than 360 pixels from the right edge. With a 1200-pixel-wide shell,
				// the sash can sit anywhere between 261 and 839.
				if (event.x > 260 && event.x < shell.getBounds().width - 360)
				{
					((FormData) selectSash.getLayoutData()).left = new FormAttachment(0, event.x);
					// Without this relayout, the attached panels would keep their old bounds until
					// the next resize.
					selectSash.getParent().layout();
				}
			}
		});

		/* left composite */

		filterElement = new FilterElement(shell, SWT.NONE, this);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(selectSash, 0);
		filterElement.getComponent().setLayoutData(data);
		// Connects the filter panel's callback to the onEventsFiltered hook.
		filterElement.setFilterListener(new FilterElement.FilterListener()
		{

			@Override
			public void onFilter()
			{
				onEventsFiltered();
			}
		});

		/* toolbar */

		Composite tools = new Composite(shell, SWT.BORDER);
		// Zero spacing and zero margins pack the 150x50 buttons edge to edge from the top-left
		// corner.
		RowLayout layout = new RowLayout();
		layout.spacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 0;
		layout.marginTop = 0;
		tools.setLayout(layout);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(selectSash, 0);
		data.right = new FormAttachment(100, 0);
		// The fixed height of 50 matches the 50-pixel height of the toolbar buttons.
		data.height = 50;
		tools.setLayoutData(data);

		Button button = new Button(tools, SWT.PUSH);
		button.setLayoutData(new RowData(150, 50));
		button.setText(resources.getString("Video.Open"));
		button.setImage(loadImage("open", "openvideo.png"));
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onOpenVideo();
			}
		});

		button = new Button(tools, SWT.PUSH);
		button.setLayoutData(new RowData(150, 50));
		button.setText(resources.getString("Video.Export"));
		button.setImage(loadImage("export", "exportvideo.png"));
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onExportVideo();
			}
		});

		button = new Button(tools, SWT.PUSH);
		button.setLayoutData(new RowData(150, 50));
		button.setText(resources.getString("Video.PinAll"));
		button.setImage(loadImage("pin", "pin.png"));
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onPinAll();
			}
		});

		button = new Button(tools, SWT.PUSH);
		button.setLayoutData(new RowData(150, 50));
		button.setText(resources.getString("Video.UnpinAll"));
		button.setImage(loadImage("unpin", "unpin.png"));
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onUnpinAll();
			}
		});

		button = new Button(tools, SWT.PUSH);
		button.setLayoutData(new RowData(150, 50));
		button.setText(resources.getString("History.Close"));
		button.setImage(loadImage("close", "close.png"));
		button.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// This is the same hook the trim close calls, so both ways of closing behave
				// alike.
				onClose();
			}
		});

		/* time-line group */

		Group group = new Group(shell, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(tools, 5);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(selectSash, 0);
		// The timeline group is a fixed 150 pixels high; the player below takes all the remaining
		// height.
		data.height = 150;
		group.setLayoutData(data);
		group.setLayout(new FillLayout());

		// Nothing is placed in this panel here; it is reachable only through the protected field.
		timelinePanel = new Composite(group, SWT.NONE);

		/* center video composite */

		videoPlayer = new VideoPlayer(shell, this);
		videoPlayer.initGUI();
		data = new FormData();
		data.top = new FormAttachment(group, 5);
		data.right = new FormAttachment(100, 0);
		data.left = new FormAttachment(selectSash, 0);
		data.bottom = new FormAttachment(100, 0);
		// The player is attached below the timeline group and to the sash, so it fills the rest of
		// the right side down to the shell bottom.
		videoPlayer.setLayoutData(data);
	}

	/**
	 * Open with maximized status
	 */
	public boolean open()
	{
		// The shell is maximised before the parent open call runs.
		shell.setMaximized(true);
		return super.open(null, new Point(700, 600), false, null);
	}

	/**
	 * Maintained by subclass
	 */
	protected void onClose()
	{}

	/**
	 * Maintained by subclass
	 */
	protected void onOpenVideo()
	{}

	/**
	 * Maintained by subclass
	 */
	protected void onPinAll()
	{}

	/**
	 * Maintained by subclass
	 */
	protected void onUnpinAll()
	{}

	/**
	 * Maintained by subclass
	 */
	protected void onExportVideo()
	{}

	/**
	 * Maintained by subclass
	 */
	protected void onEventsFiltered()
	{}

	/* =============================== */

	protected FilterElement filterElement;
	protected VideoPlayer videoPlayer;
	protected Composite timelinePanel;
}

/*
 * Base class for the application's SWT windows. A subclass creates the shell and implements
 * initGUI, loadData and open, usually by calling the protected open. That method configures the
 * shell, builds it, loads data, centres it and runs a blocking event loop until the shell is
 * disposed. Images, fonts, colors and cursors made through the load methods are cached per key in
 * hashtables and all disposed when that loop ends. messageBox works from any thread and can be
 * short-circuited for tests through SWT_TEST_RESULT.
 */
package de.dortaria.gui;

import de.dortaria.beans.TConfiguration;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public abstract class GenericWindow {
	protected Display display;
	protected Shell shell;
	protected ResourceBundle resources;
	protected TConfiguration conf;
	/**
	 * Starts false, and subclasses set it. The protected open returns it after the window closes,
	 * so closing without setting it reports false.
	 */
	protected boolean dialogResult = false;
	/**
	 * Public and static, so one value affects every window; any value above 0 makes messageBox
	 * return it without showing a box.
	 */
	public static int SWT_TEST_RESULT = 0;  //for SWT JUnit test
	protected boolean center = true;
	
    /**
     * Takes the display from the parent but leaves shell null, so the subclass must create the
     * shell before open is called.
     */
    public GenericWindow(Shell parent, ResourceBundle resources) {
    	this();
		this.display = parent.getDisplay();
		this.resources = resources;
    }
    
    /**
     * Only creates the resource caches; display and resources stay null, so the load methods and
     * messageBox need a subclass to set them first.
     */
    public GenericWindow() {
    	conf = TConfiguration.getInstance();
    	images = new Hashtable<String, Image>();
    	fonts = new Hashtable<String, Font>();
    	colors = new Hashtable<String, Color>();
		cursors = new Hashtable<Integer, Cursor>();
    }
    
    public abstract void initGUI();
    public abstract boolean open();
    public abstract void loadData() throws Exception;
    
    /**
     * Auto dispose images
     */
    protected Hashtable<String, Image> images;
    
    /**
     * Auto dispose fonts
     */
    protected Hashtable<String, Font> fonts;
    
    /**
     * Auto dispose colors
     */
    protected Hashtable<String, Color> colors;

	/**
	 * Auto dispose cursor (e.g. wait cursor)
	 */
	protected Hashtable<Integer, Cursor> cursors;
    
    /**
     * Disposes all images and resources within this window
     */
    public void dispose() {
    	//dispose images
    	Iterator<Image> imageIt = images.values().iterator();
    	// Disposes every cached resource. The system font and color returned by loadFont and
    	// loadColor for a null argument were never cached, so they are left alone.
    	while (imageIt.hasNext()) {
    		imageIt.next().dispose();
    	}
    	Iterator<Font> fontIt = fonts.values().iterator();
    	while (fontIt.hasNext()) {
    		fontIt.next().dispose();
    	}
    	Iterator<Color> colorIt = colors.values().iterator();
    	while (colorIt.hasNext()) {
    		colorIt.next().dispose();
    	}
		Iterator<Cursor> cursorIt = cursors.values().iterator();
		while (cursorIt.hasNext()) {
    		cursorIt.next().dispose();
    	}
    }
    
    /**
     * Loads an image from resources
     * @param tag (name) of the image
     * @param filename filename of the image in the image resource folder
     * @return Image loaded or found within the resource map
     */
    public Image loadImage(String tag, String filename) {
    	//already loaded?
    	if (images.containsKey(tag)) {
    		return images.get(tag);
    	} else {
			// The image is read from the classpath under /images. The cache is keyed by tag only,
			// so a later call with the same tag but another filename returns the first image.
			Image i = new Image(display, this.getClass().getResourceAsStream("/images/" + filename));
			images.put(tag, i);
			return i;
    	}
    }
    
    /**
     * Generates a new font and returns it.
     * @param tag font name
     * @param fontData font data who defines the font which should be created
     * @return Font which is created or found within the resource map
     */
    public Font loadFont(String tag, FontData fontData) {
    	//already loaded?
    	if (fonts.containsKey(tag)) {
    		return fonts.get(tag);
    	} else {
    		if (fontData != null) {
    			Font f = new Font(display, fontData);
    			fonts.put(tag, f);
    			return f;
    		} else {
    			// The system font belongs to the display, so it is returned uncached and this
    			// window never disposes it.
    			return display.getSystemFont();
    		}
    	}    	
    }

	/**
	 * Loads a system cursor
	 * List of cursors see SWT.CURSOR_*
	 *
	 * @param cursorType cursor type @see SWT.CURSOR_*
	 * @return cursor created
	 */
	public Cursor loadCursor(int cursorType) {
		//already loaded?
		if (cursors.contains(cursorType)) {
			return cursors.get(cursorType);
		} else {
			// Each new cursor is stored under its SWT.CURSOR_* constant so dispose can free it.
			Cursor cursor = new Cursor(display, cursorType);
			cursors.put(cursorType, cursor);
			return cursor;
		}
	}
    
    /**
     * In case of SWT_TEST_RESULT > 0, that value is returned instead of showing a dialog.
     * Set SWT_TEST_RESULT to a value > 0 to pass values automatically.
     * @param message message to show
     * @param type SWT style flags of the message box
     * @return result of the message box
     * @see org.eclipse.swt.widgets.MessageBox
     */
    private int msgBoxResult;
    /**
     * Returns the SWT id of the pressed button, for example SWT.YES. With SWT_TEST_RESULT set to
     * SWT.YES, that value comes back immediately and nothing is shown.
     */
    public int messageBox(String message, int type) {
    	//avoid final variable problems
    	final String myMessage = message;
    	final int myType = type;
    	
    	//Message box result will be calculated by 
    	//thread. Therefore use a global scoped variable
    	//Test if we are running inside swt-thread or not
    	if (SWT_TEST_RESULT > 0) {
    		msgBoxResult = SWT_TEST_RESULT; 
    	} else {
	    	// On the UI thread the box opens directly. Any other thread blocks in syncExec until
	    	// the user answers, so the field is set before it is returned.
	    	if (display.getThread() == Thread.currentThread()) {
		    	//normal MessageBox
				MessageBox messageBox = new MessageBox(getShell(), type);
				messageBox.setText(this.resources.getString("AppTitle"));
				messageBox.setMessage(message);
				msgBoxResult = messageBox.open();		
	    	} else {
	    		//run in swt thread
	    		display.syncExec(new Runnable() {
					public void run() {
						MessageBox messageBox = new MessageBox(getShell(), myType);
						messageBox.setText(resources.getString("AppTitle"));
						messageBox.setMessage(myMessage);
						msgBoxResult = messageBox.open();
					}
				});
	    	}
    	}
		return msgBoxResult;
    }
	
	/**
	 * Generates a new color and returns it.
	 * @param tag color name
	 * @param colorData color data who defines the color which should be created
	 * @return Color which is created or found within the resource map
	 */
	public Color loadColor(String tag, RGB colorData) {
		//already loaded?
		if (colors.containsKey(tag)) {
    		return colors.get(tag);
    	} else {
    		if (colorData != null) {
    			Color c = new Color(display, colorData);
    			colors.put(tag, c);
    			return c;
    		} else {
    			return display.getSystemColor(SWT.COLOR_WHITE);
    		}
    	}    
	}
    
    /**
     * Center window
     */
    protected void center() {
    	if (shell != null) {
    		// Centres over the parent shell's bounds, or the primary monitor when there is no
    		// parent. Example: a parent at x=100 with width 800 and a shell of width 400 gives x =
    		// 100 + (800 - 400) / 2 = 300. A shell wider than the area gets a position left of it.
    		Rectangle monitorBounds = (shell.getParent() != null) ? shell.getParent().getBounds() : display.getPrimaryMonitor().getBounds();
        	Rectangle shellBounds = shell.getBounds();

        	int x = monitorBounds.x + (monitorBounds.width - shellBounds.width) / 2;
        	int y = monitorBounds.y + (monitorBounds.height - shellBounds.height) / 2;

        	shell.setBounds(x, y, shellBounds.width, shellBounds.height);
    	}
    }
    
    protected boolean open(Point size, Point minimumSize, boolean pack, String caption) {
		try {
			//set some default values
			String shellText = shell.getText();
			// An empty or missing title gets the caption argument, or the AppTitle resource when
			// caption is null.
			if (shellText == null || "".equals(shellText)) {
				//shell text not set: set default text
				shell.setText((caption != null) ? caption : this.resources.getString("AppTitle"));
			}
			if (size != null) {
				shell.setSize(size);
			}
			if (minimumSize != null) {
				shell.setMinimumSize(minimumSize);
			}
			// The icon is cached under the tag "icon", so it is disposed with the other resources
			// when open returns.
			shell.setImage(loadImage("icon", "fiba.gif"));
			// FormLayout is only a default; initGUI runs afterwards and may replace it, as
			// ReportWindow does with FillLayout.
			shell.setLayout(new FormLayout());
		
			//initialize gui
			initGUI();
			
			//pack layout
			if (pack) {
				// Packing after initGUI makes the computed size cover the created widgets, and it
				// overrides any size set above.
				shell.pack();
			}
			
			//load data
			loadData();
			
			//center gui
			if (center) {
				// Centring comes after pack and loadData so it uses the final shell size.
				center();
			}
			
			//enter event loop
			shell.open();
			// This loop makes open block until the shell is disposed, so a caller reads
			// dialogResult only after the window is closed.
			while (!shell.isDisposed()) {
				//report UI event errors and keep the loop running
				try {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				} catch (Exception swtException) {
					//display error
					(new ErrorHandlerUI(shell, swtException, this.resources.getString("Error.StartWindow"))).process();
				}
			}
		} catch (Exception e) {
			//display error
			(new ErrorHandlerUI(shell, e, e.getMessage())).process();
		} finally {
			//dispose any resources
			this.dispose();
		}

		//return result
		return this.dialogResult;
	}
    
    /**
     * @return Returns the shell for this window
     */
    public Shell getShell() {
		return shell;
	}
    
    /**
     * @return Returns the display of this window
     */
    public Display getDisplay() {
    	return this.display;
    }
    
  	/**
	 * @return ResourceBundle ResourceBundle containing the application resources
	 */
	public ResourceBundle getResources() {
		return resources;
	}
	
}

/*
 * Draws a TTimeline of game actions onto an SWT Composite and turns mouse input on it into action
 * events. The timeline is rendered through an SWTPainter into an off-screen image kept in the
 * panel's data under "double-buffer-image". Each paint copies that image and overlays a dotted red
 * marker for the current second. dropImage throws the cached image away whenever actions or
 * selection change, and the next paint rebuilds it, as it also does after a size change. Clicking
 * an action opens a VideoEventWindow, and its result goes to either the play listener or the
 * action listener.
 */
package de.dortaria.gui.components;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TTimeline;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.windows.VideoEventWindow;
import de.dortaria.netcasting.ActionListener;
import de.dortaria.netcasting.DBManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * TimelinePainter is an SWT-specific painter for a TTimeline.
 */
public class TimelinePainter implements PaintListener,MouseListener ,ControlListener, MouseMoveListener{

	private Composite timelinePanel;
	private GenericWindow window;
	private TGame game;
	private Display display;
	private DBManager dbManager;
	private TVideoData videoData;
	private TTimeline timeline;
	private ActionListener actionListener;
	private ActionListener playListener;
	/**
	 * Playback position in seconds; a negative value, as at start, hides the position marker.
	 */
	private int seconds = -1;
	
	public TimelinePainter(Composite timelinePanel,GenericWindow w,DBManager dbm,TGame game,TVideoData vd){
		this.timelinePanel = timelinePanel;
		this.display = timelinePanel.getDisplay();
		this.game = game;
		this.videoData = vd;
		this.dbManager = dbm;
		this.window = w;
		// The timeline model is created once and reused; later calls only change its size, actions
		// and selection.
		this.timeline = new TTimeline(game,vd);
	}
	
	public void paintControl(PaintEvent e) {
		Image img = (Image) timelinePanel.getData("double-buffer-image");
		Rectangle r = timelinePanel.getClientArea();
		
		// The image is rebuilt only when none is cached or the client area has changed size, so
		// ordinary repaints just copy the stored picture.
		if (img == null || img.getBounds().width != r.width || img.getBounds().height != r.height) {
			if (img != null) img.dispose();
			img = new Image(display,r.width,r.height);
			timelinePanel.setData("double-buffer-image", img);
			
			GC gc = new GC(img);
			gc.setAntialias(SWT.ON);
			gc.setBackground(timelinePanel.getBackground());
			gc.fillRectangle(img.getBounds());
			
			// The size is set before drawTimeline so positions are computed for the new image. The
			// GC is disposed afterwards, so this painter must not be used after the block.
			this.timeline.setSize(r.width, r.height);
			this.timeline.setPainter(new SWTPainter(gc,this.window));
			this.timeline.drawTimeline();
			
			gc.dispose();			
		
		}
		e.gc.drawImage(img, 0, 0);
		
		// The marker is drawn on the widget GC after the copy, not into the cache, so moving it
		// needs only a redraw, not a rebuild.
		if(this.seconds>=0){
			e.gc.setForeground(this.window.loadColor("red", new RGB(255,0,0)));
			e.gc.setLineStyle(SWT.LINE_DOT);
			// Five pixels are added to the timeline's position, so 100 becomes 105; the line stops
			// 4 pixels above the bottom edge.
			int pos = 5+this.timeline.getPosForSecond(this.seconds);
			e.gc.drawLine(pos,0,pos,r.height-4);
			
		}
		
		
	}

	public void mouseDoubleClick(MouseEvent arg0) {

		
	}

	public void mouseDown(MouseEvent arg0) {
		
		// Mouse coordinates are in panel space, the same space the timeline was drawn in, so they
		// can be hit-tested directly.
		TAction a = timeline.findActionAt(arg0.x, arg0.y);
		if(a != null) {
			// Clearing the selection drops the cached image and repaints before the dialog opens.
			setSelectedAction(null);
			// The dialog is placed at the click point converted to screen coordinates.
			VideoEventWindow vew = new VideoEventWindow(this.window.getShell(),this.window.getResources(),game,videoData,a,dbManager,timelinePanel.toDisplay(arg0.x, arg0.y));
			if(vew.open()){
				// If the dialog asks to play video and a play listener exists, only that listener
				// is notified. Otherwise the action listener is used, including for play requests
				// when no play listener is set.
				if(this.playListener != null &&vew.isPlayVideo()){
					this.playListener.actionOccured(a);
				}else  if(this.actionListener != null){
					this.actionListener.actionOccured(a);
				}
			}
			return;
		}
		
	}

	public void mouseUp(MouseEvent arg0) {
		
	}
	

	public void mouseMove(MouseEvent arg0) {
		TAction a = timeline.findActionAt(arg0.x, arg0.y);
		if(a != null) {
			timelinePanel.setCursor(this.window.loadCursor(SWT.CURSOR_HAND));
			String desc=a.getStrDescription(game, window.getResources());
			// The tooltip is reset only when its text changes, because mouseMove fires on every
			// pointer move.
			if(!desc.equals(timelinePanel.getToolTipText()))timelinePanel.setToolTipText(desc);
			return;
			
		} 
		// Outside any action the cursor is reset and the tooltip is removed.
		timelinePanel.setCursor(this.window.loadCursor(SWT.NONE));
		timelinePanel.setToolTipText(null);
	}

	/** Disposes the cached image and clears it, so the next paint rebuilds it. */
	private void dropImage() {
		Image old = (Image) timelinePanel.getData("double-buffer-image");
		if (old != null) old.dispose();
		timelinePanel.setData("double-buffer-image", null);
	}

	public void setActions(List<TAction> acs){
		// This only invalidates the cache; unlike setSelectedAction it does not redraw, so the new
		// actions appear at the next paint.
		dropImage();
		timeline.setActions(acs);
	}
	
	public void controlMoved(ControlEvent arg0) {
		
	}

	public void controlResized(ControlEvent e) {
		
		// The cached image is not dropped here; paintControl sees the size mismatch and rebuilds
		// it.
		timeline.setSize(timelinePanel.getClientArea().width,timelinePanel.getClientArea().height);
		timelinePanel.redraw();
		
	}
	
	public void setActionListener(ActionListener al){
		actionListener = al;
	}

	public void setPlayListener(ActionListener al){
		playListener = al;
	}

	public void setSelectedAction(TAction selectedAction) {
		
		dropImage();
		timeline.setSelectedAction(selectedAction);
		timelinePanel.redraw();
		
			
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(long seconds) {
		
		// The long is narrowed to int. No redraw is triggered, so callers must redraw the panel
		// for the marker to move.
		this.seconds = (int) seconds;
		
	}

	
}

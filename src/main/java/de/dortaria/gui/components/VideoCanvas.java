/*
 * Shows GStreamer video in an SWT canvas. The appsink returned by getElement delivers BGRx frames
 * on streaming threads, and show copies each one into an ImageData and posts it to the UI thread
 * with asyncExec. The UI thread swaps it into the frame field and redraws, and the paint listener
 * scales the current frame to the client area, either stretched or letterboxed depending on
 * keepAspect. The frame field is read and written only on the UI thread: in the paint and dispose
 * listeners and in the posted runnable.
 */
package de.dortaria.gui.components;

import java.nio.ByteBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.freedesktop.gstreamer.Buffer;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.FlowReturn;
import org.freedesktop.gstreamer.Sample;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.elements.AppSink;

/**
 * SWT canvas that shows the frames reaching its GStreamer appsink, scaled to the canvas.
 */
public class VideoCanvas extends Canvas {

	/**
	 * Byte order B, G, R, unused: the layout of the "video/x-raw, format=BGRx" caps.
	 */
	private static final PaletteData BGRX = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);

	private AppSink sink;
	private Display display;
	private Image frame;
	private boolean keepAspect;

	public VideoCanvas(Composite parent, int style)
	{
		// Double buffering draws each scaled frame off screen first, so the canvas does not
		// flicker on redraw.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		display = parent.getDisplay();
		sink = (AppSink) ElementFactory.make("appsink", null);
		// Fixing the caps to BGRx guarantees 4 bytes per pixel, which the BGRX palette and the
		// buffer size in show depend on.
		sink.setCaps(new Caps("video/x-raw, format=BGRx"));
		// Late frames are dropped rather than queued, so a slow UI never stalls the pipeline.
		sink.set("emit-signals", true);
		sink.set("max-buffers", 2);
		sink.set("drop", true);
		// These callbacks fire only because emit-signals is set above, and they run on a GStreamer
		// streaming thread, never on the UI thread.
		sink.connect(new AppSink.NEW_SAMPLE() {
			public FlowReturn newSample(AppSink appSink)
			{
				return show(appSink.pullSample());
			}
		});
		// The preroll frame is the one shown while paused, also after a seek.
		sink.connect(new AppSink.NEW_PREROLL() {
			public FlowReturn newPreroll(AppSink appSink)
			{
				return show(appSink.pullPreroll());
			}
		});
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				if (frame == null)
					return;
				Rectangle area = getClientArea();
				Rectangle size = frame.getBounds();
				int x = 0;
				int y = 0;
				// Without keepAspect the frame fills the whole client area, even if that distorts
				// it.
				int w = area.width;
				int h = area.height;
				if (keepAspect)
				{
					// Picks the smaller of the two ratios so the whole frame fits, then centres
					// it; an 800x600 area with a 640x360 frame gives scale 1.25, w 800, h 450, x 0
					// and y 75.
					double scale = Math.min((double) area.width / size.width, (double) area.height / size.height);
					w = (int) (size.width * scale);
					h = (int) (size.height * scale);
					x = (area.width - w) / 2;
					y = (area.height - h) / 2;
				}
				e.gc.drawImage(frame, 0, 0, size.width, size.height, x, y, w, h);
			}
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e)
			{
				if (frame != null)
					frame.dispose();
			}
		});
	}

	/**
	 * Copies the sample's frame and hands it to the UI thread. Runs on a streaming thread.
	 */
	private FlowReturn show(Sample sample)
	{
		// The frame size is read from the sample's caps, so it can change from one frame to the
		// next.
		Structure struct = sample.getCaps().getStructure(0);
		int width = struct.getInteger("width");
		int height = struct.getInteger("height");
		Buffer buffer = sample.getBuffer();
		ByteBuffer bytes = buffer.map(false);
		// Rows are taken as exactly width*4 bytes; a 640x360 frame needs 921600 bytes, and a
		// shorter buffer leaves the rest zero instead of throwing BufferUnderflowException.
		byte[] data = new byte[width * height * 4];
		bytes.get(data, 0, Math.min(data.length, bytes.remaining()));
		// The buffer is unmapped and the sample disposed right after the copy, so the data now
		// lives only in the Java array.
		buffer.unmap();
		sample.dispose();
		final ImageData imageData = new ImageData(width, height, 32, BGRX, width * 4, data);
		// Posting to a disposed display would throw, so the frame is dropped once the display is
		// gone.
		if (!display.isDisposed())
		{
			display.asyncExec(new Runnable() {
				public void run()
				{
					// The canvas may be disposed between posting and running, so the frame is
					// discarded then.
					if (isDisposed())
						return;
					// Only one native Image is held at a time: the previous one is freed before it
					// is replaced.
					if (frame != null)
						frame.dispose();
					frame = new Image(display, imageData);
					redraw();
				}
			});
		}
		// Returns OK in every case, so the pipeline keeps streaming even when no frame can be
		// shown.
		return FlowReturn.OK;
	}

	public Element getElement()
	{
		return sink;
	}

	/**
	 * Takes effect on the next paint; no redraw is triggered here.
	 */
	public void setKeepAspect(boolean keepAspect)
	{
		this.keepAspect = keepAspect;
	}
}

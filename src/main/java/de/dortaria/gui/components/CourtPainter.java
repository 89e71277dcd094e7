/*
 * Draws a court on an SWT panel and turns mouse presses on it into court coordinates. On every
 * repaint, paintControl sizes the TCourt to the panel's client area and gives it a new SWTPainter.
 * It then draws a ball if coordinates are held. mouseDown stores the untranslated position and the
 * mouse button and requests a redraw. mouseUp then fires the single selection listener with a null
 * event, so the click is read back through getButton and getCourt. clean drops the coordinates, so
 * the next repaint shows the bare court.
 */
package de.dortaria.gui.components;

import de.dortaria.beans.TCourt;
import de.dortaria.beans.TScore;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CourtPainter implements PaintListener, MouseListener {

	private SelectionListener listener;

	private TCourt court;
	Display display;
	Composite courtPanel;
	int button;
	TScore coordinates;
	GenericWindow window;

	public CourtPainter(Composite courtPanel, GenericWindow window) {
		this.courtPanel = courtPanel;
		this.display = courtPanel.getDisplay();
		this.window = window;
		court = new TCourt();
	}

	public void paintCourt(GC gc, Rectangle rect) {
		court.setSize(rect.width, rect.height);
		// The painter wraps the GC handed to this paint event, which SWT only keeps valid during
		// that event, so a new one is built on each repaint.
		court.setPainter(new SWTPainter(gc, window));
		court.paintCourt();
	}

	public void paintControl(PaintEvent e) {

		e.gc.setAntialias(SWT.ON);
		paintCourt(e.gc, courtPanel.getClientArea());

		if (coordinates != null) {
			court.setCoordinates(coordinates);
			court.paintBall();
		}

	}

	public void mouseDoubleClick(MouseEvent e) {
		// noop
	}

	public void mouseDown(MouseEvent e) {
		coordinates = court.untranslateCoordinates(new TScore(e.x, e.y));
		court.setCoordinates(coordinates);
		button = e.button;

		courtPanel.redraw();
	}

	public void mouseUp(MouseEvent e) {

		// The listener only fires after a press has produced coordinates; after clean(), nothing
		// fires until the next mouseDown.
		if (listener != null && coordinates != null) {
			listener.widgetSelected(null);
		}

	}

	/*
	 * Clears canvas
	 */
	public void clean() {

		coordinates = null;
		button = 0;
		courtPanel.redraw();

	}

	public void addSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	/*
	 * Getting
	 */
	public int getButton() {
		return button;
	}

	public TCourt getCourt() {
		return court;
	}

	/*
	 * Setting
	 */
	public void setCoordinates(TScore coordinates) {
		this.coordinates = coordinates;
	}

}

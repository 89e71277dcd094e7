/*
 * Custom-paints SWT buttons whose data is a TPlayer. Each button shows the player's abbreviated
 * name, a row of foul circles, a points box, a shirt-number badge and an optional colour stripe.
 * The orientation chooses the layout. LEFT puts the stripe, circles and points from the left edge
 * and the number badge at the right. RIGHT mirrors this, with the number badge at the left. The
 * number of circles comes from the "fouls_per_player" setting, and the player's "PF" statistic
 * decides how many are red. Everything switches to grey tones while the button is disabled. Fonts
 * and the orange colour come from the window's caches under fixed keys.
 */
package de.dortaria.gui.components;

import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TPlayer;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

/**
 * Player button painter class.
 */
public class PlayerButtonPainter implements PaintListener {

	/**
	 * Pixel sizes: outer margin, foul-circle diameter, points-box side and number-badge side.
	 */
	private static final int MARGIN = 8;
	private static final int DIM_CIRCLE = 6;
	private static final int DIM_POINTS = 18;
	private static final int DIM_NUMBER = 22;
	
	/**
	 * Only SWT.LEFT and SWT.RIGHT draw anything; any other value leaves the button unpainted by
	 * this listener.
	 */
	int orientation;

	Color orangeColor;
	Color color;
	GenericWindow window;
	Display display;
	Font numbersFont;
	Font playersFont;

	TConfiguration conf;

	public PlayerButtonPainter(int orientation, Color color, GenericWindow window) {
		this.orientation = orientation;
		this.window = window;
		this.display = this.window.getDisplay();
		// Both fonts use the face of the system font in bold: 9 pt for names and points, 11 pt for
		// shirt numbers.
		playersFont = window.loadFont("player", new FontData(
				display.getSystemFont().getFontData()[0].getName(), 9,
				SWT.BOLD));
		numbersFont = window.loadFont("number", new FontData(
				display.getSystemFont().getFontData()[0].getName(), 11,
				SWT.BOLD));
		orangeColor = window.loadColor("orange", new RGB(219,160,0));
		this.color = color;

		// The configuration is read again on every paint, so a changed "fouls_per_player" shows on
		// the next repaint.
		conf = TConfiguration.getInstance();

	}

	public void paintControl(PaintEvent e) {

		Button button = (Button) e.widget;
		// Buttons without a TPlayer in their data are skipped, which leaves their normal look
		// alone.
		TPlayer player = (TPlayer) button.getData();

		if (orientation == SWT.LEFT && player != null) {

			paintLeft(e, button, player);

		} else if (orientation == SWT.RIGHT && player != null) {

			paintRight(e, button, player);

		}

	}

	public void paintLeft(PaintEvent e, Button button, TPlayer player) {
		
		e.gc
				.setForeground(button.isEnabled() ? display
						.getSystemColor(SWT.COLOR_BLACK) : display
						.getSystemColor(SWT.COLOR_GRAY));

		// Draw player name		
		String playerName = player.getName().substring(0, 1) + ". "
				+ player.getSurname();

		// The bold name font is only set when the button is selected; otherwise the GC's current
		// font is used.
		if (button.getSelection()) {
			e.gc.setFont(playersFont);

		}

		Point pnx = e.gc.stringExtent(playerName);
		// The name is right-aligned against the number badge. For a 200-pixel button and text 60
		// pixels wide, x = 200 - 16 - 22 - 60 = 102.
		e.gc.drawText(playerName, button.getBounds().width
				- 2 * MARGIN - DIM_NUMBER - pnx.x,
						(button.getBounds().height - pnx.y) / 2, true);

		// Draw circles
		for (int i = 0; i < conf.getInt("fouls_per_player"); i++) {
			e.gc
					.setForeground(button.isEnabled() ? display
							.getSystemColor(SWT.COLOR_BLACK) : display
							.getSystemColor(SWT.COLOR_DARK_GRAY));

			if (!button.isEnabled()) {
				e.gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			} else {
				// Circle i turns red when fouls_per_player - i <= PF. With 5 circles and PF = 2,
				// that holds for i = 3 and 4, the two circles nearest the points box.
				if (conf.getInt("fouls_per_player") - i <= player.getStatistics().get("PF")
						.intValue()) {
					e.gc.setBackground(display.getSystemColor(SWT.COLOR_RED));
				} else {
					e.gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
				}
			}
		
			// SWT outlines cover one pixel more than fills of the same size, so the fill is
			// enlarged by one to reach the outline's edge.
			e.gc.fillOval(MARGIN * 3 + i * DIM_CIRCLE, (button.getBounds().height - DIM_CIRCLE) / 2,
					DIM_CIRCLE + 1, DIM_CIRCLE + 1);
			e.gc.drawOval(MARGIN * 3 + i * DIM_CIRCLE, (button.getBounds().height - DIM_CIRCLE) / 2, DIM_CIRCLE,
					DIM_CIRCLE);
		}

		// Draw points
		String points = String.valueOf(player.getStatistics().get("PTS"));

		e.gc.setBackground(display.getSystemColor(SWT.COLOR_GRAY));
		// The points box starts one margin after the last circle. With 5 circles, the circles end
		// at x = 24 + 30 = 54 and the box starts at 32 + 30 = 62.
		e.gc.fillRoundRectangle(MARGIN * 4 + conf.getInt("fouls_per_player")
				* DIM_CIRCLE, (button.getBounds().height - DIM_POINTS) / 2, DIM_POINTS + 1,
				DIM_POINTS + 1, 4, 4);
		e.gc.drawRoundRectangle(MARGIN * 4 + conf.getInt("fouls_per_player")
				* DIM_CIRCLE, (button.getBounds().height - DIM_POINTS) / 2, DIM_POINTS, DIM_POINTS, 4, 4);
		e.gc.setFont(playersFont);

		Point ptsx = e.gc.textExtent(points);
		// The number is centred in the box, nudged 1 pixel right and 2 down. drawText without the
		// transparent flag fills behind the text with the grey background set above.
		e.gc.drawText(points, MARGIN * 4 + conf.getInt("fouls_per_player")
				* DIM_CIRCLE + (DIM_POINTS - ptsx.x) / 2 + 1,
				(button.getBounds().height - DIM_POINTS) / 2 + 2);

		// Draw number
		String number = String.valueOf(player.getShirtNumber());

		e.gc.setBackground(button.isEnabled() ? display
				.getSystemColor(SWT.COLOR_BLACK) : display
				.getSystemColor(SWT.COLOR_GRAY));
		e.gc.setForeground(button.isEnabled() ? orangeColor
				: display.getSystemColor(SWT.COLOR_DARK_GRAY));

		// The badge is filled but not outlined. The orange foreground is only used for the number,
		// whose text background matches the black fill.
		e.gc.fillRoundRectangle(button.getBounds().width - MARGIN
				- DIM_NUMBER, (button.getBounds().height - DIM_NUMBER) / 2, DIM_NUMBER, DIM_NUMBER, 4, 4);
		e.gc.setFont(numbersFont);

		Point nx = e.gc.textExtent(number);
		e.gc.drawText(number, button.getBounds().width - MARGIN
				- DIM_NUMBER + (DIM_NUMBER - nx.x) / 2, (button.getBounds().height - DIM_NUMBER) / 2 + 2);

		// Draw color
		if (color != null) {
			e.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			e.gc.setBackground(color);
			// The colour stripe fills x = 8 to 16 and is framed by vertical lines on both sides.
			e.gc.fillRectangle(MARGIN, 2, MARGIN, button.getBounds().height - 4);
			e.gc.drawLine(MARGIN, 2, MARGIN, button.getBounds().height - 3);
			e.gc.drawLine(2 * MARGIN, 2, 2 * MARGIN, button.getBounds().height - 3);
		}


	}

	public void paintRight(PaintEvent e, Button button, TPlayer player) {
		
		e.gc
				.setForeground(button.isEnabled() ? display
						.getSystemColor(SWT.COLOR_BLACK) : display
						.getSystemColor(SWT.COLOR_GRAY));

		// Draw player name		
		String playerName = player.getName().substring(0, 1) + ". "
				+ player.getSurname();

		if (button.getSelection()) {
			e.gc.setFont(playersFont);

		}

		Point pnx = e.gc.stringExtent(playerName);
		// The name starts just after the number badge, at x = 16 + 22 = 38.
		e.gc.drawText(playerName, 2 * MARGIN + DIM_NUMBER, (button.getBounds().height - pnx.y) / 2, true);

		// Draw circles
		for (int i = 0; i < conf.getInt("fouls_per_player"); i++) {
			e.gc
					.setForeground(button.isEnabled() ? display
							.getSystemColor(SWT.COLOR_BLACK) : display
							.getSystemColor(SWT.COLOR_DARK_GRAY));

			if (!button.isEnabled()) {
				e.gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			} else {
				// Here circle i is placed further left as i grows, so the red circles are still
				// the ones nearest the points box.
				if (conf.getInt("fouls_per_player") - i <= player.getStatistics().get("PF")
						.intValue()) {
					e.gc.setBackground(display.getSystemColor(SWT.COLOR_RED));
				} else {
					e.gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
				}
			}
		
			// Circles run leftward from 24 pixels inside the right edge. Circle 0 spans width - 30
			// to width - 24.
			e.gc.fillOval(button.getBounds().width - (MARGIN * 3) - (i + 1)
					* DIM_CIRCLE, (button.getBounds().height - DIM_CIRCLE) / 2, DIM_CIRCLE + 1,
					DIM_CIRCLE + 1);
			e.gc.drawOval(button.getBounds().width - (MARGIN * 3) - (i + 1)
					* DIM_CIRCLE, (button.getBounds().height - DIM_CIRCLE) / 2, DIM_CIRCLE, DIM_CIRCLE);
		}

		// Draw points
		String points = String.valueOf(player.getStatistics().get("PTS"));

		e.gc.setBackground(display.getSystemColor(SWT.COLOR_GRAY));
		// The points box is mirrored to sit one margin left of the last circle: x = width - 18 -
		// 32 - fouls_per_player * 6.
		e.gc.fillRoundRectangle(button.getBounds().width - (DIM_POINTS) - (MARGIN * 4)
				- conf.getInt("fouls_per_player") * DIM_CIRCLE, (button.getBounds().height - DIM_POINTS) / 2,
				DIM_POINTS + 1, DIM_POINTS + 1, 4, 4);
		e.gc.drawRoundRectangle(button.getBounds().width - (DIM_POINTS) - (MARGIN * 4)
				- conf.getInt("fouls_per_player") * DIM_CIRCLE, (button.getBounds().height - DIM_POINTS) / 2,
				DIM_POINTS, DIM_POINTS, 4, 4);
		e.gc.setFont(playersFont);

		Point ptsx = e.gc.textExtent(points);
		e.gc.drawText(points, button.getBounds().width - (DIM_POINTS)
				- (MARGIN * 4) - conf.getInt("fouls_per_player") * DIM_CIRCLE
				+ (DIM_POINTS - ptsx.x) / 2 + 1, (button.getBounds().height - DIM_POINTS) / 2 + 2);

		// Draw number
		String number = String.valueOf(player.getShirtNumber());

		e.gc.setBackground(button.isEnabled() ? display
				.getSystemColor(SWT.COLOR_BLACK) : display
				.getSystemColor(SWT.COLOR_GRAY));
		e.gc.setForeground(button.isEnabled() ? orangeColor
				: display.getSystemColor(SWT.COLOR_DARK_GRAY));

		e.gc.fillRoundRectangle(MARGIN, (button.getBounds().height - DIM_NUMBER) / 2, DIM_NUMBER, DIM_NUMBER, 4, 4);
		e.gc.setFont(numbersFont);

		Point nx = e.gc.textExtent(number);
		e.gc.drawText(number, MARGIN + (DIM_NUMBER - nx.x) / 2, (button.getBounds().height - DIM_NUMBER) / 2 + 2);

		// Draw color
		if (color != null) {
			e.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			e.gc.setBackground(color);
			e.gc.fillRectangle(button.getBounds().width - 2 * MARGIN, 2, MARGIN, button.getBounds().height - 4);
			e.gc.drawLine(button.getBounds().width - 2 * MARGIN, 2, button.getBounds().width - 2 * MARGIN,
					button.getBounds().height - 3);
			e.gc.drawLine(button.getBounds().width - MARGIN, 2, button.getBounds().width - MARGIN, button
					.getBounds().height - 3);
		}

	}

	
	/*
	 * Getting
	 */
	public int getOrientation() {
		return orientation;
	}

	/*
	 * Setting
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

}

/*
 * Declares the drawing operations a rendering backend must provide: colors, line settings, lines,
 * rectangles, arcs, ovals, fonts and text.
 */
package de.dortaria.beans;

public interface TPainter {

	public void setForeground(int red, int green, int blue);

	public void setBackground(int red, int green, int blue);

	public void setLineWidth(int width);

	public void setLineStyle(int style);

	public void drawLine(int x1, int y1, int x2, int y2);

	public void drawRectangle(int x1, int y1, int x2, int y2);

	public void fillRectangle(int x1, int y1, int x2, int y2);

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public void drawOval(int x, int y, int width, int height);

	public void fillOval(int x, int y, int width, int height);

	public void setFont(String name, int size, int style);

	/**
	 * The text measurement comes back as a TScore pair.
	 */
	public TScore textSize(String text);

	public void drawText(String text, int x, int y);
}

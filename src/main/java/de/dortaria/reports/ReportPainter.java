/*
 * Implements TPainter on top of a Graphics2D so court and timeline drawing can render into report
 * images. It keeps a foreground color for lines, outlines and text, a background color for fills,
 * and the current line width. Both colors end up as the single paint of the Graphics2D, so each
 * drawing call reapplies the color it needs. If a color was never set, the graphics' current paint
 * is used.
 */
package de.dortaria.reports;

import de.dortaria.beans.TPainter;
import de.dortaria.beans.TScore;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class ReportPainter implements TPainter {
    private Graphics2D gr;
    /**
     * Kept so setLineStyle can rebuild the stroke at the current width.
     */
    private int lineWidth = 1;
    private Color fc, bc;
    
    public ReportPainter(Graphics2D gr) {
        this.gr = gr;
    }

    public void setForeground(int r, int g, int b) {
        fc = new Color(r, g, b);
        gr.setColor(fc);
    }
    
    public void setBackground(int r, int g, int b) {
        bc = new Color(r, g, b);
        gr.setPaint(bc);
    }

    /**
     * Replaces the stroke with a solid one, dropping any dash style; setLineStyle has to be called
     * afterwards to keep a dash.
     */
    public void setLineWidth(int width) {
        lineWidth = width;
        gr.setStroke(new BasicStroke(width));
    }

    public void setLineStyle(int style) {
        BasicStroke bs;
        switch (style) {
        case 1:
            // Dashed line
            bs = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 6f, new float[] {6f}, 0f);
            break;
            
        case 2:
            // Dotted line
            bs = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2f, new float[] {2f}, 0f);
            break;
            
        default:
            bs = new BasicStroke(lineWidth);
            break;
        }
        gr.setStroke(bs);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (fc != null)
            gr.setPaint(fc);
        gr.drawLine(x1, y1, x2, y2);
    }

    public void drawRectangle(int x1, int y1, int x2, int y2) {
        if (fc != null)
            gr.setPaint(fc);
        // Takes corners: drawRect outlines width+1 pixels, so subtracting 1 makes x1=5, x2=15
        // cover pixels 5 to 14, the same span fillRectangle fills.
        gr.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
    }
    
    public void fillRectangle(int x1, int y1, int x2, int y2) {
        if (bc != null)
            gr.setPaint(bc);
        gr.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (fc != null)
            gr.setPaint(fc);
        // Shifts the arc by half the line width, e.g. 1 pixel for a width of 2 or 3.
        gr.drawArc(x + lineWidth / 2, y + lineWidth / 2, width, height, startAngle, arcAngle);
    }

    public void drawOval(int x, int y, int width, int height) {
        if (fc != null)
            gr.setPaint(fc);
        gr.drawOval(x, y, width, height);
    }
    
    public void fillOval(int x, int y, int width, int height) {
        if (bc != null)
            gr.setPaint(bc);
        gr.fillOval(x, y, width, height);
    }

    public void setFont(String family, int points, int style) {
        // Style codes are 1 italic, 2 bold and 4 bold italic; any other value, including 3, gives
        // plain.
        int jstyle = Font.PLAIN;
        switch (style) {
        case 1:
            jstyle = Font.ITALIC;
            break;
            
        case 2:
            jstyle = Font.BOLD;
            break;
            
        case 4:
            jstyle = Font.BOLD | Font.ITALIC;
            break;
        }
        gr.setFont(new Font(family, jstyle, points));
    }

    public TScore textSize(String str) {
        FontMetrics fm = gr.getFontMetrics();
        // Width of the string and full line height of the current font, in pixels.
        return new TScore(fm.stringWidth(str), fm.getHeight());
    }

    public void drawText(String str, int x, int y) {
        if (fc != null)
            gr.setPaint(fc);
        TScore s = textSize(str);
        // y is treated as the top of the text, and the line height is added to reach the baseline.
        gr.drawString(str, x, y + s.y);
    }
}

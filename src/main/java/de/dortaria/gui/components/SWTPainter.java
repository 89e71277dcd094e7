/*
 * Adapts toolkit-neutral TPainter drawing calls to an SWT GC, so shared drawing code such as a
 * timeline can render into an image or widget. Colours and fonts are not created here. They are
 * requested from the GenericWindow under a string key, and the returned object is set on the GC.
 * Numeric codes for line style and font style are translated to SWT constants. Corner-point
 * rectangles are turned into SWT's origin-plus-size form.
 */
package de.dortaria.gui.components;

import de.dortaria.beans.TPainter;
import de.dortaria.beans.TScore;
import de.dortaria.gui.GenericWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * SWTPainter implements the TPainter-Interface and passes all call to a
 * SWT-GC.
 */
public class SWTPainter implements TPainter {
	private GC gc;
	private GenericWindow window;
	
	public SWTPainter(GC gc,GenericWindow w) {
		this.gc = gc;
		this.window = w;
	}
	
	public void setForeground(int r,int g, int b){
		RGB rgb = new RGB(r, g, b);
		// The key joins the hex of r shifted left 16, g shifted left 8, and b; for 255,0,0 that is
		// "FF0000" + "0" + "0" = "FF000000".
		this.gc.setForeground(window.loadColor(String.format("%X%X%X",
				r << 16, g << 8, b), rgb));
	}
	
	public void setBackground(int r,int g, int b){
		RGB rgb = new RGB(r, g, b);
		this.gc.setBackground(window.loadColor(String.format("%X%X%X",
				r << 16, g << 8, b), rgb));
	}
	
	public void setLineWidth(int w){
		this.gc.setLineWidth(w);
	}
	
	/**
	 * Code 1 gives dashes and 2 gives dots; every other value, including 0 and negatives, gives a
	 * solid line.
	 */
	public void setLineStyle(int s){
		switch(s){
			case 1:
				this.gc.setLineStyle(SWT.LINE_DASH);
			break;
			case 2:
				this.gc.setLineStyle(SWT.LINE_DOT);
			break;
			default:this.gc.setLineStyle(SWT.LINE_SOLID);
			break;
		}
	}
	
	
	public void drawLine(int p1x,int p1y,int p2x,int p2y){
		this.gc.drawLine(p1x, p1y, p2x, p2y);
	}

	/**
	 * Takes two corners rather than an origin and a size: (10,20) to (30,50) becomes width 20,
	 * height 30. A second corner left of or above the first yields negative sizes.
	 */
	public void drawRectangle(int p1x, int p1y, int p2x, int p2y) {
		this.gc.drawRectangle(p1x, p1y, p2x-p1x, p2y-p1y);

		
	}

	public void fillRectangle(int p1x, int p1y, int p2x, int p2y) {
		this.gc.fillRectangle(p1x, p1y, p2x-p1x, p2y-p1y);
		
	}

	public void drawArc(int x,int y,int width,int height,int startAngle,int arcAngle){
		this.gc.drawArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public void drawOval(int x, int y, int width,int height) {
		this.gc.drawOval(x, y, width, height);
		
	}

	public void fillOval(int x, int y, int width, int height) {
		this.gc.fillOval(x, y, width, height);
		
	}

	public void setFont(String fontFace,int size,int style){
		int swtStyle;
		// Style codes are 1 for italic, 2 for bold and 4 for bold italic; anything else, 3
		// included, is plain.
		switch(style){
			case 1: swtStyle = SWT.ITALIC;break;
			case 2: swtStyle = SWT.BOLD;break;
			case 4: swtStyle = SWT.BOLD | SWT.ITALIC;break;
			default:swtStyle=SWT.NORMAL;break;
		}
			
		// The key combines face, size and the raw style code, for example "Arial12-2" for 12-point
		// bold Arial.
		Font f = window.loadFont(fontFace+size+"-"+style, new FontData(fontFace, size, swtStyle));
		this.gc.setFont(f);
		
	}
	
	public TScore textSize(String text) {
		Point p =this.gc.textExtent(text);
		return new TScore(p.x,p.y);
		
	}

	public void drawText(String text, int x, int y) {
		// The true flag draws the text transparently, leaving the pixels behind the glyphs
		// untouched.
		this.gc.drawString(text, x, y,true);
		
	}
}

/*
 * Models one half of a basketball court in fixed court units, 1500 wide, and scales them to screen
 * pixels for drawing. setSize sets the pixel size and the scale ratio. setCoordinates or getZone
 * stores a shot position that getPoints and paintBall use. getPoints decides between two and three
 * points from that position, and getZone sorts a position into eight zones. The paint methods draw
 * through the TPainter given to setPainter.
 */
package de.dortaria.beans;

/**
 * Object representing a Basketball court.
 */ 
public class TCourt {
    
    // Ball diameter in pixels
    public static final int BALL_SIZE = 20;
    
    // Court center
    public static final int CENTER_X = 750;
    /**
     * Court-unit centre; CENTER_X is also the left/right split that getZone uses for two-point
     * zones.
     */
    public static final int CENTER_Y = 175;
    
    public static final int DOT_SIZE = 8;
    
    /**
     * Court units per screen pixel; it stays 1.0 until setSize is called.
     */
    private double ratio = 1.0;
    /**
     * Last shot position in court units; getPoints needs it to be set, and paintBall draws nothing
     * while it is null.
     */
    private TScore coordinates = null;
    
    /**
     * Screen size in pixels, used to fill and frame the whole court.
     */
    private TScore size = new TScore();
    
    /**
     * Paint zones 1–2, two-point zones 3–5 and three-point zones 6–8, as chosen in getZone.
     */
    public enum TZone {
	ZONE_1, ZONE_2, ZONE_3, ZONE_4, ZONE_5, ZONE_6, ZONE_7, ZONE_8
    };
    
    private TPainter painter;
    
  
    // Scales court units to screen pixels
    public int toScreen(int courtUnits) {
        // Divides by ratio, so with a 750-pixel width (ratio 2.0) court unit 505 becomes
        // round(252.5) = 253.
        return (int)Math.round(courtUnits / this.ratio);
    }
    
    
    /**
     * Uses the stored coordinates, so setCoordinates must be called first. For y below 300, x from
     * 90 to 1410 inclusive scores 2 and anything outside scores 3. Further out, points are decided
     * by the distance to (750,157): for example (750,800) is 643 away and scores 2, while
     * (750,900) is 743 away and scores 3.
     */
    public int getPoints() {
        
        // Near the baseline the side lines separate two and three points
        if (coordinates.y < 300) {
            if (coordinates.x >= 90 && coordinates.x <= 1410) {
                return 2;
            }
            else {
                return 3;
            }
        }
        

        // Elsewhere the distance to the basket decides
        TScore center = new TScore(750, 157);
        
        double distance = Math.sqrt((coordinates.x - center.x) * (coordinates.x - center.x) + (coordinates.y - center.y) * (coordinates.y - center.y));
        
        if (distance > 675) {
            return 3;
        }
        else {
            return 2;
        }
    }
    

    /**
     * The bounds are strict, so a point exactly on the lane line, such as x = 505, counts as
     * outside the paint.
     */
    public boolean isInPaint(TScore coords) {
        
        boolean result = (coords.x > 505 + 0 && coords.x < 995 - 0 && coords.y > 0 && coords.y < 580);
        
        return result;
    }
    
    
    public TScore getCoordinates() {
        return this.coordinates;
    }
    
    
    public void setCoordinates(TScore coords) {
        this.coordinates = coords;
    }


    /**
     * Stores coords as the current shot position, replacing it, so a later paintBall draws this
     * point. That must happen before getPoints, which reads the stored position.
     */
    public TZone getZone(TScore coords){
	TZone zone = null;
	double distance = 0;
	boolean paint = isInPaint(coords);
	setCoordinates(coords);
	int points = this.getPoints();
	
	if (paint) {
	    // Determine zone in the paint
	    TScore center = new TScore(750, 157);
	    // Distance to the basket centre at (750,157), used for the 125-unit circle around it.
	    distance = Math.sqrt((coords.x - center.x) * (coords.x - center.x) + (coords.y - center.y) * (coords.y - center.y));
		
	    // Points in the paint at or above the basket line, between x = 625 and x = 875, are zone 1
	    // whatever their distance.
	    if (coords.y <= center.y && coords.x >= 625 && coords.x <= 875) {
		zone = TZone.ZONE_1;
	    }
	    else {
		if (distance <= 125) {
		    zone = TZone.ZONE_1;			
		}
		else {
		    zone = TZone.ZONE_2;
		}
	    }
	}
	else {
	    // Outside the paint: two-point or three-point zones
	    if (points == 2) {
		// The 580 threshold matches the dashed lines drawn by paintZones on each side of the lane.
		if (coords.y >= 580) {
			zone = TZone.ZONE_5;
		}
		else {
		    if (coords.x < CENTER_X) {
			zone = TZone.ZONE_3;
		    }
		    else {
			zone = TZone.ZONE_4;
		    }
		}
		
	    }
	    else {
		// The 370 and 1130 thresholds match the vertical dashed lines drawn by paintZones.
		if (coords.x < 370) {
		    zone = TZone.ZONE_6;
		}
		else {
		    if (coords.x > 1130) {
			zone = TZone.ZONE_7;
		    }
		    else {
			zone = TZone.ZONE_8;
		    }
		}
	    }
	}
	
	return zone;
    }
    
    
    public TScore translateCoordinates(TScore coords) {
        // Turns court units into pixels with toScreen; untranslateCoordinates below does the
        // reverse.
        TScore result = new TScore(this.toScreen(coords.x), this.toScreen(coords.y));
    
        return result;
    }
    
    
    public TScore untranslateCoordinates(TScore coords) {
        // Multiplies by ratio, so with ratio 2.0 the pixel (253,100) maps back to (506,200);
        // rounding can shift the result by about one unit.
        TScore result = new TScore((int)Math.round(coords.x * this.ratio), (int)Math.round(coords.y * this.ratio));
    
        return result;
    }


    /**
     * Must be called before drawing or translating, so that ratio matches the widget width.
     */
    public void setSize(int width, int height) {
        
        
        this.size.x = width;
        this.size.y = height;
        
        // The court is 1500 units wide
        this.ratio = 1500.00 / width;        
    }


    public void setPainter(TPainter painter) {
        this.painter = painter;
    }
    
    
    public void paintCourt() {
        
        if (this.painter == null) {
            return;
        }
        
        this.painter.setForeground(0, 0, 0);
        this.painter.setBackground(255, 255, 255);
        this.painter.setLineWidth(4);
        this.painter.fillRectangle(0, 0, this.size.x, this.size.y);
        
        this.painter.setBackground(192, 192, 192);
        this.painter.setLineWidth(2);
        

        // The lane is filled in grey before its outline is drawn, so the outline stays visible on
        // top of the fill.
        this.painter.fillRectangle(toScreen(505), 2, toScreen(995), toScreen(580));
        this.painter.drawRectangle(toScreen(505), 0, toScreen(995), toScreen(580));
        
        this.painter.drawArc(toScreen(575), toScreen(405), toScreen(350), toScreen(350), 180, 180);
        // The lower half of the circle uses a different line style and thinner line than the upper
        // half drawn just before it.
        this.painter.setLineStyle(2);
        this.painter.setLineWidth(1);
        this.painter.drawArc(toScreen(575), toScreen(405), toScreen(350), toScreen(350), -180, -180);
        this.painter.setLineStyle(0);

        
        this.painter.drawLine(toScreen(750), toScreen(127), toScreen(750), toScreen(110));
        this.painter.setLineWidth(2);
        this.painter.drawLine(toScreen(650), toScreen(110), toScreen(850), toScreen(110));
        this.painter.setLineWidth(1);
        this.painter.drawOval(toScreen(720), toScreen(127), toScreen(60), toScreen(60));

        this.painter.drawArc(toScreen(625), toScreen(32), toScreen(250), toScreen(250), 180, 180);
        this.painter.drawLine(toScreen(625), toScreen(157), toScreen(625), toScreen(110));
        this.painter.drawLine(toScreen(875), toScreen(157), toScreen(875), toScreen(110));
        

        this.painter.setLineWidth(2);

        // These side lines at x = 90 and x = 1410 end just below y = 300, the same limits
        // getPoints uses near the baseline.
        this.painter.drawLine(toScreen(90), 0, toScreen(90), toScreen(299));
        this.painter.drawLine(toScreen(1410), 0, toScreen(1410), toScreen(299));

        // The three-point arc; getPoints uses a 675-unit radius from (750,157) for the same
        // boundary.
        this.painter.drawArc(toScreen(76), toScreen(-520), toScreen(1348), toScreen(1350), 192, 156);
        

        // Lane markings
        this.painter.setBackground(0, 0, 0);
        this.painter.drawLine(toScreen(490), toScreen(175), toScreen(505), toScreen(175));
        this.painter.drawLine(toScreen(995), toScreen(175), toScreen(1010), toScreen(175));
        
        this.painter.fillRectangle(toScreen(995), toScreen(260), toScreen(1010), toScreen(300));
        this.painter.fillRectangle(toScreen(490), toScreen(260), toScreen(505), toScreen(300));
        
        this.painter.drawLine(toScreen(490), toScreen(385), toScreen(505), toScreen(385));
        this.painter.drawLine(toScreen(995), toScreen(385), toScreen(1010), toScreen(385));
        
        this.painter.drawLine(toScreen(490), toScreen(470), toScreen(505), toScreen(470));
        this.painter.drawLine(toScreen(995), toScreen(470), toScreen(1010), toScreen(470));
        
        // Draw the surrounding rectangle again otherwise it will not stand out  
        this.painter.setLineWidth(4);
        // Drawn last so the thick border lies over the lines that touch the edge.
        this.painter.drawRectangle(0, 0, this.size.x, this.size.y);

        this.painter.setLineWidth(1);
    }
    
    
    public void paintBall() {
        // getPoints would fail without coordinates, so drawing stops early.
        if (this.painter == null || this.coordinates == null) {
            return;
        }
        
        this.painter.setLineWidth(1);
        // The ball colour shows the shot value: one colour for two points, red for three.
        if (this.getPoints() == 2) {
        	this.painter.setBackground(219, 160, 0);
        }
        else {
        	this.painter.setBackground(255, 0, 0);
        }
        this.painter.fillOval(this.toScreen(coordinates.x) - BALL_SIZE / 2,
    			      this.toScreen(coordinates.y) - BALL_SIZE / 2,
                              BALL_SIZE, BALL_SIZE);
        this.painter.drawOval(this.toScreen(coordinates.x) - BALL_SIZE / 2,
    			      this.toScreen(coordinates.y) - BALL_SIZE / 2,
                              BALL_SIZE, BALL_SIZE);
        

        this.painter.setFont("Arial", 11, 2);
        
        // Output the points of the shot
        String points = String.valueOf(this.getPoints());
        
        // Determine the text size to center the text on the ball
        TScore textSize = this.painter.textSize(points);
        
        // Subtracting half the text size centres the label on the ball; the +1 shifts it one pixel
        // to the right.
        this.painter.drawText(points, this.toScreen(this.coordinates.x) - (int)Math.round(textSize.x / 2.0) + 1,
        				      this.toScreen(this.coordinates.y) - (int)Math.round(textSize.y / 2.0));
    }
    
    
    /**
     * Draws the dashed zone borders that match getZone's thresholds; it uses the painter without
     * the null check done in paintCourt.
     */
    public void paintZones() {
	this.painter.setLineStyle(1);
	this.painter.drawLine(toScreen(245), toScreen(580), toScreen(505), toScreen(580));
	this.painter.drawLine(toScreen(1255), toScreen(580), toScreen(995), toScreen(580));
	this.painter.drawLine(toScreen(370), toScreen(720), toScreen(370), toScreen(1500));
	this.painter.drawLine(toScreen(1130), toScreen(720), toScreen(1130), toScreen(1500));
	this.painter.setLineStyle(0);
    }
    
}

package de.dortaria.beans;

/**
 * Object representing a Basketball court.
 */ 
public class TCourt {
    
    // Ball diameter in pixels
    public static final int BALL_SIZE = 20;
    
    // Court center
    public static final int CENTER_X = 750;
    public static final int CENTER_Y = 175;
    
    public static final int DOT_SIZE = 8;
    
    private double ratio = 1.0;
    private TScore coordinates = null;
    
    private TScore size = new TScore();
    
    public enum TZone {
	ZONE_1, ZONE_2, ZONE_3, ZONE_4, ZONE_5, ZONE_6, ZONE_7, ZONE_8
    };
    
    private TPainter painter;
    
  
    // Scales court units to screen pixels
    public int fn(int pixels) {
        return (int)Math.round(pixels / this.ratio);
    }
    
    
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


    public TZone getZone(TScore coords){
	TZone zone = null;
	double distance = 0;
	boolean paint = isInPaint(coords);
	setCoordinates(coords);
	int points = this.getPoints();
	
	if (paint) {
	    // Determine zone in the paint
	    TScore center = new TScore(750, 157);
	    distance = Math.sqrt((coords.x - center.x) * (coords.x - center.x) + (coords.y - center.y) * (coords.y - center.y));
		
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
		if (coords.y >= 580) {
			zone = TZone.ZONE_5;
		}
		else {
		    if (coords.x < 750) {
			zone = TZone.ZONE_3;
		    }
		    else {
			zone = TZone.ZONE_4;
		    }
		}
		
	    }
	    else {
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
        TScore result = new TScore(this.fn(coords.x), this.fn(coords.y));
    
        return result;
    }
    
    
    public TScore untranslateCoordinates(TScore coords) {
        TScore result = new TScore((int)Math.round(coords.x * this.ratio), (int)Math.round(coords.y * this.ratio));
    
        return result;
    }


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
        

        this.painter.fillRectangle(fn(505), 2, fn(995), fn(580));
        this.painter.drawRectangle(fn(505), 0, fn(995), fn(580));
        
        this.painter.drawArc(fn(575), fn(405), fn(350), fn(350), 180, 180);
        this.painter.setLineStyle(2);
        this.painter.setLineWidth(1);
        this.painter.drawArc(fn(575), fn(405), fn(350), fn(350), -180, -180);
        this.painter.setLineStyle(0);

        
        this.painter.drawLine(fn(750), fn(127), fn(750), fn(110));
        this.painter.setLineWidth(2);
        this.painter.drawLine(fn(650), fn(110), fn(850), fn(110));
        this.painter.setLineWidth(1);
        this.painter.drawOval(fn(720), fn(127), fn(60), fn(60));

        this.painter.drawArc(fn(625), fn(32), fn(250), fn(250), 180, 180);
        this.painter.drawLine(fn(625), fn(157), fn(625), fn(110));
        this.painter.drawLine(fn(875), fn(157), fn(875), fn(110));
        

        this.painter.setLineWidth(2);

        this.painter.drawLine(fn(90), 0, fn(90), fn(299));
        this.painter.drawLine(fn(1410), 0, fn(1410), fn(299));

        this.painter.drawArc(fn(76), fn(-520), fn(1348), fn(1350), 192, 156);
        

        // Lane markings
        this.painter.setBackground(0, 0, 0);
        this.painter.drawLine(fn(490), fn(175), fn(505), fn(175));
        this.painter.drawLine(fn(995), fn(175), fn(1010), fn(175));
        
        this.painter.fillRectangle(fn(995), fn(260), fn(1010), fn(300));
        this.painter.fillRectangle(fn(490), fn(260), fn(505), fn(300));
        
        this.painter.drawLine(fn(490), fn(385), fn(505), fn(385));
        this.painter.drawLine(fn(995), fn(385), fn(1010), fn(385));
        
        this.painter.drawLine(fn(490), fn(470), fn(505), fn(470));
        this.painter.drawLine(fn(995), fn(470), fn(1010), fn(470));
        
        // Draw the surrounding rectangle again otherwise it will not stand out  
        this.painter.setLineWidth(4);
        this.painter.drawRectangle(0, 0, this.size.x, this.size.y);

        this.painter.setLineWidth(1);
    }
    
    
    public void paintBall() {
        if (this.painter == null || this.coordinates == null) {
            return;
        }
        
        this.painter.setLineWidth(1);
        if (this.getPoints() == 2) {
        	this.painter.setBackground(219, 160, 0);
        }
        else {
        	this.painter.setBackground(255, 0, 0);
        }
        this.painter.fillOval(this.fn(coordinates.x) - BALL_SIZE / 2,
    			      this.fn(coordinates.y) - BALL_SIZE / 2,
                              BALL_SIZE, BALL_SIZE);
        this.painter.drawOval(this.fn(coordinates.x) - BALL_SIZE / 2,
    			      this.fn(coordinates.y) - BALL_SIZE / 2,
                              BALL_SIZE, BALL_SIZE);
        

        this.painter.setFont("Arial", 11, 2);
        
        // Output the points of the shot
        String points = String.valueOf(this.getPoints());
        
        // Determine the text size to center the text on the ball
        TScore textSize = this.painter.textSize(points);
        
        this.painter.drawText(points, this.fn(this.coordinates.x) - (int)Math.round(textSize.x / 2.0) + 1,
        				      this.fn(this.coordinates.y) - (int)Math.round(textSize.y / 2.0));
    }
    
    
    public void paintZones() {
	this.painter.setLineStyle(1);
	this.painter.drawLine(fn(245), fn(580), fn(505), fn(580));
	this.painter.drawLine(fn(1255), fn(580), fn(995), fn(580));
	this.painter.drawLine(fn(370), fn(720), fn(370), fn(1500));
	this.painter.drawLine(fn(1130), fn(720), fn(1130), fn(1500));
	this.painter.setLineStyle(0);
    }
    
}

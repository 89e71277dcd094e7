/*
 * Shows an error and its stack trace in an ErrorWindow and, when that window's open returns true,
 * emails the trace; email failures are swallowed.
 */
package de.dortaria.gui;

import de.dortaria.gui.windows.ErrorWindow;
import de.dortaria.netcasting.ErrorHandler;

import org.eclipse.swt.widgets.Shell;

public class ErrorHandlerUI extends ErrorHandler {
	private Shell parentWindow;
	
    public ErrorHandlerUI(Shell parentWindow, Exception exception, String message) {
		super(exception, message);
		this.parentWindow = parentWindow;
	}
    
    public void process() {
    	String details = getStackTrace();
       	// With a null parent nothing is shown or sent.
       	if (parentWindow != null && new ErrorWindow(parentWindow, message, details).open()) {
    		//send an email
    		try {
    			sendEmail(details);
    		} catch (Exception e) {
    			 // ignore everything if email cannot be sent ...
    		}
    	}
	}
}

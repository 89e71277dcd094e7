/*
 * Dialog for editing a time within one quarter as minutes and seconds. The given Date is split
 * into the two fields through Utils.formatTime. The step handlers move each field only while it
 * stays in range. onOK turns the result back into a Date from today's midnight, which the caller
 * reads through getTime.
 */
package de.dortaria.gui.windows;

import de.dortaria.gui.uidefinitions.ClockWindowUI;
import de.dortaria.netcasting.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ClockWindow  extends ClockWindowUI {
	
	private Date time;
	private int quarter;
	
	public ClockWindow(Shell parent, ResourceBundle resources, Date time, int quarter) {
		super(parent, resources);
		this.time = time;
		this.quarter = (quarter>0? quarter: 1);		// Non-positive quarters default to the first one
	}

	@Override
	public void loadData()  throws Exception {
		String[] time = Utils.formatTime(this.time, quarter).split(":");
		minutesText.setText(time[0]);
		secondsText.setText(time[1]);
	}

	@Override
	protected void onMinutesAdjusted(int diff) {
		int minutes, seconds;
		try {
			minutes = Integer.parseInt(minutesText.getText());
			seconds = Integer.parseInt(secondsText.getText());
		}
		catch (NumberFormatException e) { return; }
		int newMinutes = minutes + diff;
		int totalSeconds = newMinutes*60+seconds;
		// Quarters beyond the configured count use overtime_length; e.g. 10-minute quarters allow
		// at most 600 seconds.
		int maxTime = (quarter <= conf.getInt("quarters")? 
							60*conf.getInt("quarter_length") : 60*conf.getInt("overtime_length"));
		// A step that would leave 0..maxTime is dropped and the field keeps its value.
		if (totalSeconds>=0 && totalSeconds<=maxTime) 
			minutesText.setText(String.format("%02d", minutes + diff));
	}

	@Override
	protected void onSecondsAdjusted(int diff) {
		int seconds;
		try {
			seconds = Integer.parseInt(secondsText.getText());
		}
		catch (NumberFormatException e) { return; }
		int newSeconds = seconds + diff;
		// Seconds never carry into minutes; 59+1 or 0-1 is simply ignored.
		if (newSeconds>=0 && newSeconds<60) 
			secondsText.setText(String.format("%02d", newSeconds));
	}

	@Override
	protected void onOK() {
		// The -1 defaults make any unparsable field fail the range check below, since the total or
		// the seconds stays negative.
		int minutes = -1;
		int seconds = -1;
		try {
			minutes = Integer.parseInt(minutesText.getText());
			seconds = Integer.parseInt(secondsText.getText());
		}
		catch (Exception e) {}
		int totalSeconds = minutes*60+seconds;
		int maxTime = (quarter <= conf.getInt("quarters")? 
							60*conf.getInt("quarter_length") : 60*conf.getInt("overtime_length"));
		if (totalSeconds<0 || totalSeconds>maxTime || seconds<0 || seconds>=60)
			messageBox(resources.getString("Error.InvalidTime"), SWT.ICON_WARNING);
		else {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			// The Date is midnight plus Utils.getQuarterStartTime(quarter+1) minus the entered
			// seconds, so a larger entry gives an earlier time.
			calendar.add(Calendar.SECOND, Utils.getQuarterStartTime(quarter+1) - totalSeconds);
			time = calendar.getTime();
		
			dialogResult = true;
			shell.dispose();
		}
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
	


}

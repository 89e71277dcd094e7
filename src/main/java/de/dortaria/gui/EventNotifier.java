/*
 * Callback carrying an int event id, such as a progress window's cancel.
 */
package de.dortaria.gui;

public interface EventNotifier {
	public void eventOccured(int eventID);
}

/*
 * Shared base for the SWTBot GUI tests. Each instance gets its own SWTBot, while the static
 * display and dbManager are shared by all tests and must be assigned before any test uses them. It
 * also provides a helper that posts raw mouse events and one that renders table rows as text.
 */
package de.dortaria.test.gui;

import de.dortaria.netcasting.DBManager;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.matchers.WithId;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTableItem;

public class SWTTestCase extends TestCase {
	public static Display display;
	public static DBManager dbManager;
	protected SWTBot bot;
	
	public SWTTestCase(final String name) {
		super(name);
		bot = new SWTBot();
	}
	
	/**
	 * Finds the first control whose data under key ID equals id, converts x and y from control to
	 * screen coordinates, and posts move, press and release through syncExec. Press and release
	 * carry no position, so they act wherever the move left the pointer. Fails if no control
	 * matches, because get(0) is called on the result list.
	 */
	protected void sendMouseClick(final String id, final int x, final int y, final int button) {
		final Control control = (Control) bot.getFinder().findControls(WithId.withId("ID", id)).get(0);
		display.syncExec(new Runnable() {
			public void run() {
				Event event = new Event();
				event.type = SWT.MouseMove;
				event.x = control.toDisplay(x, y).x;
				event.y = control.toDisplay(x, y).y;
				display.post(event);
				event = new Event();
				event.type = SWT.MouseDown;
				event.button = button;
				display.post(event);
				event = new Event();
				event.type = SWT.MouseUp;
				event.button = button;
				display.post(event);
			}
		});
	}
	
	/**
	 * Joins the first length columns as [a, b, c]; a length of 0 gives [].
	 */
	protected String getRowText(final SWTBotTableItem item, final int length) {
		final StringBuffer result = new StringBuffer();
		result.append("[");
		for(int i = 0; i < length; i++) {
			result.append(item.getText(i));
			if(i < length - 1) {
				result.append(", ");
			}
		}
		result.append("]");
		return result.toString();
	}
}

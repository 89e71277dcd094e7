/*
 * Installs the mail handler script, with the file it should write to, and provokes a real import
 * failure by importing a file that is not a game log. It opens ErrorHandlerUI with that failure
 * while an SWT timer looks every 200 ms for the Yes button in any shell other than the test shell
 * and clicks it. The test then polls the mail file and separately checks what handler.log adds to
 * festatssuite.log.
 */
package de.dortaria.gui;

import de.dortaria.netcasting.Utils;
import de.dortaria.netcasting.XMLManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * A failed import shown in the error window; Yes hands the report to the mail program, here the
 * stand-in mailto: handler of stubs/mail, registered under target/home (see the pom).
 */
public class ErrorHandlerUITest extends TestCase {

	public void testReportGoesToMailProgramAndLog() throws Exception {
		File mail = new File("target/home/mail.txt");
		// Deleted first, so a mail from an earlier run cannot satisfy the checks.
		mail.delete();
		// The install script must exit with 0, or the mail checks would mean nothing.
		assertEquals(0, new ProcessBuilder("sh", "stubs/mail/install", mail.getPath()).inheritIO().start().waitFor());
		Exception failure = null;
		try {
			new XMLManager().importGame("README.md");
		} catch (Exception e) {
			failure = e;
		}
		assertNotNull(failure);

		final Display display = new Display();
		try {
			final Shell shell = new Shell(display);
			// The button text comes from the same bundle as the window's, so the search matches in
			// any locale.
			final String yes = ResourceBundle.getBundle("Translations").getString("Error.Yes");
			display.timerExec(200, new Runnable() {
				public void run() {
					for (Shell s : display.getShells()) {
						Button button = s == shell ? null : find(s, yes);
						if (button != null) {
							// A Selection event sent straight to the button's listeners, as a
							// click would send.
							button.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
					// Tries again in 200 ms until the error window and its button exist.
					display.timerExec(200, this);
				}
			});
			ErrorHandlerUI handler = new ErrorHandlerUI(shell, failure, "Import failed");
			handler.process();

			String text = "";
			// Polls for up to 100 x 100 ms, stopping once the text ends with ".\n", so a file
			// still being written is read again.
			for (int i = 0; i < 100 && !text.endsWith(".\n"); i++) {
				Thread.sleep(100);
				text = mail.exists() ? new String(Files.readAllBytes(mail.toPath()), "UTF-8") : "";
			}
			assertTrue(text, text.contains("Subject: Error report: Import failed\n"));
			assertTrue(text, text.contains(failure.toString()));
			assertTrue(text, text.contains("at de.dortaria.netcasting.XMLManager.importGame"));

			File log = new File(Utils.getUserDir() + "festatssuite.log");
			// The offset is taken before log, so only the new entry is searched.
			long start = log.length();
			handler.log();
			String logged = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) start);
			// The message follows a space and is followed by a newline and the failure's toString.
			assertTrue(logged, logged.contains(" Import failed\n" + failure));
		} finally {
			display.dispose();
		}
	}

	/**
	 * Depth-first search that returns the first button with exactly this text, or null.
	 */
	private static Button find(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button b = find(child, text);
				if (b != null)
					return b;
			}
		return null;
	}
}

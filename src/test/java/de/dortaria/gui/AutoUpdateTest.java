/*
 * setUp starts a pyftpdlib process on loopback and reads its output until the start line shows the
 * port it chose. It stores that port in update_server and then keeps draining the output into
 * ftpLog on a background thread. Each test puts a version file, and an installer where needed,
 * into the served folder, runs AutoUpdate, and checks the FTP log, the part of festatssuite.log
 * written since setUp, and the open shells. Questions are answered by answerMessageBox from an SWT
 * timer, because the message box runs its own event loop on the UI thread.
 */
package de.dortaria.gui;

import de.dortaria.beans.TConfiguration;
import de.dortaria.netcasting.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The update check against an FTP server (Debian's python3-pyftpdlib) on a free loopback port that
 * serves a folder with a version file, as the update server would.
 */
public class AutoUpdateTest extends TestCase {
	private Process ftpServer;
	/**
	 * A StringBuffer, so appends from the drain thread and reads from the test thread are
	 * synchronized.
	 */
	private StringBuffer ftpLog = new StringBuffer();
	private File folder = new File("target/ftp-update");
	private long logStart;
	private Display display;
	private Shell shell;

	@Override
	protected void setUp() throws Exception {
		folder.mkdirs();
		// Port 0 lets the server bind any free port; the start line reports which one.
		ftpServer = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "0",
				"-d", folder.getAbsolutePath(), "-u", "<FTP_USER>", "-P", "<FTP_PASSWORD>")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(ftpServer.getInputStream()));
		Pattern started = Pattern.compile("starting FTP server on 127\\.0\\.0\\.1:(\\d+)");
		String line;
		Matcher m = null;
		// Lines before the start line go into ftpLog for the failure message. The loop ends either
		// with line null when the process exits, or with m holding the match.
		while ((line = out.readLine()) != null && !(m = started.matcher(line)).find()) {
			ftpLog.append(line).append('\n');
		}
		// This check must come before m.group, because m can be null or unmatched when the process
		// exited.
		assertNotNull("FTP server did not start: " + ftpLog, line);
		TConfiguration.getInstance().setStr("update_server", "127.0.0.1:" + m.group(1));
		// Draining keeps the server's output pipe from filling up and blocking it, and feeds the
		// text that waitForFtpLog searches.
		new Thread() {
			public void run() {
				try {
					String s;
					while ((s = out.readLine()) != null)
						ftpLog.append(s).append('\n');
				} catch (Exception e) {
					// server stopped
				}
			}
		}.start();
		// Records the current log size, so newLog returns only what this test adds.
		logStart = logFile().length();
		display = new Display();
		shell = new Shell(display);
	}

	@Override
	protected void tearDown() throws Exception {
		// Destroying the process ends its output, which also ends the drain thread.
		ftpServer.destroy();
		display.dispose();
	}

	public void testNotNewerSaysNothing() throws Exception {
		serve("version", "30505\n");
		// run is called directly, so the check completes on this thread before the assertions.
		new AutoUpdate(true, shell).run();
		// Waits until the server has logged the transfer, so its completion line is present.
		waitForFtpLog("RETR");
		assertTrue(ftpLog.toString(), ftpLog.indexOf("/version completed=1") >= 0);
		assertEquals("", newLog());
		// Only the test shell remains open: no dialog was shown.
		assertEquals(1, display.getShells().length);
	}

	public void testVersionNotANumberIsAFailedCheck() throws Exception {
		// Not an integer, so the check fails with a logged NumberFormatException.
		serve("version", "3.6.0\n");
		new AutoUpdate(true, shell).run();
		assertTrue(newLog(), newLog().contains("Failed to check remote version for update"));
		assertTrue(newLog(), newLog().contains("NumberFormatException"));
	}

	/**
	 * Yes to the question downloads the installer; running it with Windows' rundll32 fails here
	 * and is logged, and the program goes on.
	 */
	public void testNewerDownloadsAfterYes() throws Exception {
		serve("version", "30506\nBetter clock\n");
		// 200000 bytes, the first two set and the rest zero. The ISO-8859-1 round trip in serve
		// turns each char back into the same byte.
		byte[] installer = new byte[200000];
		installer[0] = 'M';
		installer[1] = 'Z';
		serve("FEStatsSuiteUpdate30506.exe", new String(installer, "ISO-8859-1"));
		// One second earlier than now, so file times rounded down still count as written by this
		// test.
		long start = System.currentTimeMillis() - 1000;
		final AutoUpdate update = new AutoUpdate(true, shell);
		final int[] answered = new int[1];
		// Reschedules itself every 100 ms for the rest of the test and counts every message box it
		// answers.
		display.timerExec(100, new Runnable() {
			public void run() {
				if (answerMessageBox(SWT.YES))
					answered[0]++;
				display.timerExec(100, this);
			}
		});
		// start, not run, so AutoUpdate works on its own thread while this thread dispatches
		// events for the dialog and the timer.
		update.start();
		long end = System.currentTimeMillis() + 30000;
		// Pumps events for up to 30 s, until the update thread has ended and no extra shell is
		// open; when idle, it sleeps 20 ms.
		while ((update.isAlive() || display.getShells().length > 1) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		assertFalse(update.isAlive());
		// Exactly one question was asked and answered.
		assertEquals(1, answered[0]);
		assertTrue(newLog(), newLog().contains("Failure while downloading updates"));
		assertTrue(newLog(), newLog().contains("rundll32"));
		File downloaded = null;
		// Takes the last FEStatsSuiteUpdate file in the temp folder modified since start.
		for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles())
			if (f.getName().startsWith("FEStatsSuiteUpdate") && f.lastModified() >= start)
				downloaded = f;
		assertNotNull(downloaded);
		assertTrue(java.util.Arrays.equals(installer, Files.readAllBytes(downloaded.toPath())));
		downloaded.delete();
	}

	private void serve(String name, String content) throws Exception {
		Files.write(new File(folder, name).toPath(), content.getBytes("ISO-8859-1"));
	}

	private void waitForFtpLog(String text) throws Exception {
		// Polls for up to 50 x 100 ms = 5 s and returns quietly on timeout, leaving the failure to
		// the assertion that follows.
		for (int i = 0; i < 50 && ftpLog.indexOf(text) < 0; i++)
			Thread.sleep(100);
	}

	private File logFile() throws Exception {
		return new File(Utils.getUserDir() + "festatssuite.log");
	}

	private String newLog() throws Exception {
		if (!logFile().exists())
			return "";
		RandomAccessFile f = new RandomAccessFile(logFile(), "r");
		try {
			// Reads from the offset saved in setUp to the current end and decodes with the
			// platform charset.
			byte[] b = new byte[(int) (f.length() - logStart)];
			f.seek(logStart);
			f.readFully(b);
			return new String(b);
		} finally {
			f.close();
		}
	}

	/**
	 * Answers an open native message box through GTK, as a click on the button would.
	 */
	static boolean answerMessageBox(int answer) {
		boolean answered = false;
		long list = GTK.gtk_window_list_toplevels();
		// Walks all GTK toplevel windows, not only those of this display.
		for (int i = 0; i < OS.g_list_length(list); i++) {
			long window = OS.g_list_nth_data(list, i);
			long name = OS.G_OBJECT_TYPE_NAME(window);
			// The type name is a C string; strlen bytes are copied out and compared as a Java
			// string.
			byte[] b = new byte[C.strlen(name)];
			C.memmove(b, name, b.length);
			if ("GtkMessageDialog".equals(new String(b)) && GTK.gtk_widget_get_visible(window)) {
				// The SWT answer constant is emitted as the dialog's response id, and every
				// visible message dialog gets it.
				OS.g_signal_emit_by_name(window, "response".getBytes(), (long) answer);
				answered = true;
			}
		}
		// The caller owns the list returned by gtk_window_list_toplevels and frees it, but not the
		// windows in it.
		OS.g_list_free(list);
		return answered;
	}
}

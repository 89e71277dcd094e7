/*
 * Checks an FTP update server on a background thread, asks whether to install a newer build,
 * downloads the installer to a temp file and launches it. run drives the sequence: the
 * writeability check, getRemoteVersion, a question box, then downloadUpdate and executeUpdate.
 * Dialogs and the progress window are created through the shell's Display, because SWT widgets may
 * only be touched on the UI thread. Answers come back through fields that both threads share, such
 * as messageResult and threadCancelled.
 */
package de.dortaria.gui;

import de.dortaria.beans.TConfiguration;
import de.dortaria.gui.windows.ProgressWindow;
import de.dortaria.netcasting.ErrorHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class AutoUpdate extends Thread {
	/**
	 * When true, only the "no updates" box is suppressed; failures are always just logged, so a
	 * silent check shows a dialog only when an update exists.
	 */
	private boolean silent;
	private Shell shell;
	/**
	 * The UI thread writes this inside syncExec and this thread reads it afterwards; syncExec
	 * returns only after the box closes, so the answer is in place by then.
	 */
	private int messageResult;
	private String messageText;
	/**
	 * Set by the progress window's cancel callback on the UI thread, polled by the download loop,
	 * and checked again before the installer is launched.
	 */
	private boolean threadCancelled = false;
	private ProgressWindow progressWindow;

	/**
	 * Constructor
	 * 
	 * @param silent - true if no message should be displayed if no update is available
	 * @param shell - parent shell
	 */
	public AutoUpdate(boolean silent, Shell shell) {
		super("AutoUpdate");
		this.silent = silent;
		this.shell = shell;
	}

	/**
	 * Checks if dir the application currently runs in is writeable or not.
	 * 
	 * @return true of applications dir is writeable
	 */
	private boolean isInstallDirWriteable() {
		boolean writeable;
		try {
			// This tests the process's working directory. Any exception, such as a security
			// refusal, counts as not writeable.
			writeable = new File(".").canWrite();
		} catch (Exception e) {
			writeable = false;
		}
		return writeable;
	}

	/**
	 * Fetches the remote "version" file via FTP and returns its lines.
	 * 
	 * @return array with strings from the version file, or null on failure
	 */
	private String[] getRemoteVersion() {
		try {
			// The host comes from the "update_server" configuration entry, and ";type=b" asks the
			// FTP URL handler for a binary transfer.
			URL url = new URL(String.format("ftp://%s:%s@%s/%s/version;type=b", 
					"<FTP_USER>",
					"<FTP_PASSWORD>",
					TConfiguration.getInstance().getStr("update_server"),
					""));

			URLConnection urlConnection = url.openConnection();
			BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int count = 0;
			while((count = bis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			baos.close();
			bis.close();

			// The bytes are decoded with the platform default charset and split on LF only, so the
			// trim on the first line also removes any trailing CR.
			String[] lines = baos.toString().split("\n");
			// A first line that is not a number fails the check here, not later in run.
			Integer.parseInt(lines[0].trim());
			return lines;
		} catch (Exception se) {
			(new ErrorHandler(se, "Failed to check remote version for update")).log();  //only logged, not shown to user
		}
		// Any network, I/O or number-parse failure ends here, and run treats null as a failed
		// check.
		return null;
	}

	/**
	 * Download update
	 * 
	 * @param version - version string of update
	 * @return path to downloaded file
	 */
	private String downloadUpdate(String version) throws Exception {
		// The installer goes to the default temp directory under a unique generated name ending in
		// .exe, so repeated downloads never overwrite each other.
		File tmpFile = File.createTempFile("FEStatsSuiteUpdate", ".exe");

		//open ftp connection
		URL url = new URL(String.format("ftp://%s:%s@%s/%s/FEStatsSuiteUpdate%s.exe;type=b", 
				"<FTP_USER>",
				"<FTP_PASSWORD>",
				TConfiguration.getInstance().getStr("update_server"),
				"",
				version));

		URLConnection urlConnection = url.openConnection();
		BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

		//open temp file
		FileOutputStream fos = new FileOutputStream(tmpFile);

		byte[] buffer = new byte[1024];
		int count = 0;
		// Cancel stops the copy after the current chunk, and the partly written path is still
		// returned. run then skips the launch because threadCancelled is set.
		while((count = bis.read(buffer)) >= 0 && !threadCancelled) {
			fos.write(buffer, 0, count);
		}
		fos.close();
		bis.close();

		return tmpFile.getAbsolutePath();
	}

	/**
	 * Execute downloaded update
	 * app will exit!
	 * 
	 * @param filePath - path to downloaded file
	 */
	private void executeUpdate(String filePath) throws Exception {
		// ShellExec_RunDLL hands the file to the Windows shell, which starts it as if it were
		// opened there; exec returns without waiting for the installer.
		Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + filePath);

		// The JVM exits at once, so on success the finally block in run never runs.
		System.exit(0);
	}

	/**
	 * Runs the update check
	 */
	public void run() {
		// Without write access the check stops before any network access, and only a log entry is
		// written.
		if (!isInstallDirWriteable()) {
			(new ErrorHandler(null, "Installation dir not writeable - skipping autoupdate")).log();
			return;
		}

		//get remote version and define action
		String[] remoteVersion = getRemoteVersion();

		if (remoteVersion != null && remoteVersion.length != 0) {
			// Only a first-line number strictly greater than 30505 counts as newer; 30505 or less
			// goes to the no-update branch. getRemoteVersion already validated the number, so this
			// parse does not throw.
			if (Integer.parseInt(remoteVersion[0].trim()) > 30505) {
				//New version available
				messageText = "There is a new version of FIBA Europe Stats Suite available!\nDo you want to upgrade now?";

				//append change info if available
				if (remoteVersion.length > 1 && remoteVersion[1].length() > 0) {
					messageText += "\n\n" + remoteVersion[1];
				}

				//ask user
				messageResult = 0;
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						mb.setText("Update available");
						mb.setMessage(messageText);
						messageResult = mb.open();
					}
				});
				
				if (messageResult == SWT.YES) {
					//show progress window in UI thread
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							progressWindow = new ProgressWindow(shell, "Downloading updates, it might take few minutes", new EventNotifier() {
								public void eventOccured(int event) {
									//cancel -> stop the download
									threadCancelled = true;
								}
							});
							progressWindow.open();
						}
					});
					
					//download update
					try {
						String filePath = downloadUpdate(remoteVersion[0].trim());
						
						//launch update
						if (!threadCancelled) {
							executeUpdate(filePath);
						}
					} catch (Exception e) {
						(new ErrorHandler(e, "Failure while downloading updates")).log();
					} finally {
						//close progress; checked in the UI thread, where it has been opened by now
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								if (progressWindow != null && !progressWindow.getShell().isDisposed()) {
									progressWindow.getShell().dispose();
								}
							}
						});
					}
				} 
			} else {
				if (!silent) {
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
							mb.setText("Information");
							mb.setMessage("Currently there are no updates available");
							mb.open();
						}
					});
				}
			}
		} else {
			(new ErrorHandler(null, "Failed to check remote version - skipping autoupdate")).log();
		}
	}
}

/*
 * Builds a 45 s test video once per run with GStreamer. Then, for each test, it imports a game,
 * stores it with its actions, analyses it against the video and opens windows over a fresh parent
 * shell. The window tests override loadData to queue their steps, so the steps run inside the
 * window's own blocking open. Their results go into seen and are asserted after open returns.
 * waitFor keeps SWT events flowing while steps wait, a two-minute watchdog disposes the parent to
 * end stuck loops, and play runs a pipeline to end of stream.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.DBManager;
import de.dortaria.netcasting.XMLManager;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.GstObject;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.State;

/**
 * Video analysis on a 45 s VP8/Vorbis video that the test makes with GStreamer. The windows run
 * their own event loops; the steps run inside them.
 */
public class VideoWindowTest extends TestCase {

	/** Every text is its own key, so buttons are found by key. */
	static final ResourceBundle KEYS = new ResourceBundle() {
		protected Object handleGetObject(String key)
		{
			return key;
		}

		public Enumeration<String> getKeys()
		{
			return Collections.emptyEnumeration();
		}
	};
	/**
	 * Static so the display, database and video live across tests; setUp fills them on its first
	 * call only.
	 */
	static Display display;
	static DBManager dbManager;
	static File video;

	Shell parent;
	TGame game;
	TVideoData videoData;
	/** Action 16, a shot logged 4 s after the first timed action (game time 00:30). */
	TAction shot;
	/**
	 * Filled by the steps and checked after open returns: 0 is the player position after the
	 * tip-off, 1 after the scene preview, 2 the pinned events, 3 the filtered actions, 4 and 5
	 * shell and player after No, and 6 the player after Yes.
	 */
	long[] seen = new long[8];

	@Override
	protected void setUp() throws Exception
	{
		if (display == null)
		{
			display = Display.getCurrent() != null ? Display.getCurrent() : new Display();
			dbManager = new DBManager();
			Gst.init();
			video = new File("target/video/game.mkv").getAbsoluteFile();
			// The folder must exist for the filesink. The pipeline then writes 450 frames at 10
			// per second and 45 audio buffers of 8000 samples at 8000 Hz, 45 s each.
			video.getParentFile().mkdirs();
			// Every frame is a key frame, so a seek lands on the second asked for.
			play("videotestsrc num-buffers=450 ! video/x-raw,width=160,height=120,framerate=10/1 ! vp8enc keyframe-max-dist=1 ! matroskamux name=m ! filesink location="
					+ video + " audiotestsrc num-buffers=45 samplesperbuffer=8000 ! audio/x-raw,rate=8000,channels=1 ! vorbisenc ! m.");
		}
		game = new XMLManager().importGame("testgame.log");
		game.setGameNumber("VIDEO1");
		dbManager.saveGame(game);
		dbManager.saveMultipleActions(game, game.getActions());
		shot = game.getActions().get(15);
		videoData = new TVideoData();
		videoData.setVideoFileName(video.getPath());
		videoData.analyseGame(game);
		parent = new Shell(display);
		GenericWindow.SWT_TEST_RESULT = SWT.YES;
		// A failed step may leave a dialog open; closing everything ends the window loops.
		display.timerExec(120000, watchdog);
	}

	@Override
	protected void tearDown() throws Exception
	{
		// A negative delay cancels the pending watchdog, so it cannot dispose the parent of a
		// later test.
		display.timerExec(-1, watchdog);
		GenericWindow.SWT_TEST_RESULT = 0;
		parent.dispose();
		dbManager.deleteGame(game);
	}

	Runnable watchdog = new Runnable() {
		public void run()
		{
			parent.dispose();
		}
	};

	/**
	 * Chooses the video again with the tip-off marked at 5 s, previews a scene, pins the filtered
	 * actions and answers the close question with No, then Yes.
	 */
	public void testSceneSeekAfterNewTipoff() throws Exception
	{
		new VideoWindow(parent, KEYS, dbManager, game, videoData) {
			@Override
			public void loadData() throws Exception
			{
				super.loadData();
				// Queued after super.loadData, so the steps run once open dispatches events.
				display.asyncExec(new Runnable() {
					public void run()
					{
						waitFor(() -> videoPlayer.getState() == State.PAUSED, 10000);
						// onOpenVideo below blocks in the video select dialog's loop, so
						// markTipoff is queued first and runs inside that loop on shell's first
						// child shell.
						display.asyncExec(new Runnable() {
							public void run()
							{
								markTipoff(shell.getShells()[0]);
							}
						});
						onOpenVideo();
						// The 5.625 s slider position shows up as 5 seconds, the tip-off that the
						// reload check also reads.
						waitFor(() -> videoPlayer.getPosition() == 5, 10000);
						seen[0] = videoPlayer.getPosition();

						onPreviewEvent(shot);
						waitFor(() -> false, 300);
						seen[1] = videoPlayer.getPosition();

						// With the filter element selected, the pinned events must match the
						// filtered actions in number.
						filterElement.setSelection(true);
						onPinAll();
						seen[2] = videoData.getVideoEvents().size();
						seen[3] = filterElement.filter(game, game.getActions()).size();

						// The close question is answered No first, then Yes; the flags record what
						// each answer left behind.
						GenericWindow.SWT_TEST_RESULT = SWT.NO;
						shell.close();
						seen[4] = shell.isDisposed() ? 1 : 0;
						seen[5] = videoPlayer.getState() == State.PLAYING ? 1 : 0;
						GenericWindow.SWT_TEST_RESULT = SWT.YES;
						shell.close();
						seen[6] = videoPlayer.getState() == State.NULL ? 1 : 0;
					}
				});
			}
		}.open();

		assertEquals("the player follows the new tip-off", 5, seen[0]);
		// 5 s tip-off + 4 s of log time + 30 s game time - 10 s adjustment / 2
		assertEquals("the scene starts at the action's video time", 34, seen[1]);
		assertTrue(seen[2] > 0);
		assertEquals(seen[3], seen[2]);
		TVideoData reloaded = dbManager.loadVideoData(game);
		assertEquals(5, reloaded.getTipoffSeconds());
		assertEquals(video.getPath(), reloaded.getVideoFileName());
		assertEquals(seen[2], reloaded.getVideoEvents().size());
		assertEquals("No keeps the window open", 0, seen[4]);
		assertEquals("and the video playing", 1, seen[5]);
		assertEquals("Yes stops the video", 1, seen[6]);
	}

	/**
	 * A halftime mark moves the scenes of the third quarter on, not those of the second.
	 */
	public void testHalftimeMarkMovesOnlyTheSecondHalf()
	{
		// Indexes 24 and 28 serve as an action of the second quarter and one of the third.
		TAction second = game.getActions().get(24), third = game.getActions().get(28);
		long secondBefore = videoData.getActionOffset(second);
		// Offsets are read after a new analyseGame with the halftime mark.
		videoData.setHalftimeSeconds(300);
		videoData.analyseGame(game);
		assertEquals(secondBefore, videoData.getActionOffset(second));
		// 300 s halftime + 50 s game time into the third quarter - 10 s adjustment / 2
		assertEquals(345, videoData.getActionOffset(third));
	}

	/**
	 * Exports one scene as VP8/MP3 in AVI and plays the file to its end.
	 */
	public void testExportScene() throws Exception
	{
		final File folder = new File("target/video/export").getAbsoluteFile();
		folder.mkdirs();
		final File clip = new File(folder, "scene1.avi");
		// Removed first, so the isFile check proves this export wrote it.
		clip.delete();
		new VideoExportWindow(parent, KEYS, game, videoData, Collections.singletonList(shot)) {
			@Override
			public void loadData() throws Exception
			{
				super.loadData();
				folderText.setText(folder.getPath());
				fileText.setText("scene");
				videoCombo.select(1);
				display.asyncExec(new Runnable() {
					public void run()
					{
						onExport();
					}
				});
			}
		}.open();

		assertTrue(clip.isFile());
		// Both streams are decoded into fakesinks without clock sync, so the check runs at
		// decoding speed.
		long duration = play("filesrc location=" + clip + " ! decodebin name=d d. ! queue ! fakesink sync=false d. ! queue ! fakesink sync=false");
		assertEquals("video_adjustment seconds", 10000, duration, 300);
	}

	/**
	 * Pumps events until the condition holds or the time is up.
	 */
	static void waitFor(BooleanSupplier done, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		// One event per pass; with none pending it sleeps 10 ms rather than Display.sleep, so the
		// deadline is still checked.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			if (!display.readAndDispatch())
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * In the video select window: moves the slider to 50 of 400 (5.6 s), marks the tip-off and
	 * saves.
	 */
	static void markTipoff(final Shell dialog)
	{
		// Waits for a label reading 00:45, the video's length, before moving the slider.
		waitFor(() -> find(dialog, "00:45") != null, 10000);
		Scale slider = (Scale) find(dialog, null);
		// 50 of 400 of 45 s is 45 × 50 / 400 = 5.625 s.
		slider.setSelection(50);
		slider.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> false, 500);
		find(dialog, "Video.MarkTipOff").notifyListeners(SWT.Selection, new Event());
		find(dialog, "OKButton").notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The button or label with this text, or with null the position slider.
	 */
	static Control find(Composite parent, String text)
	{
		for (Control c : parent.getChildren())
		{
			// With null, only a Scale of maximum 400 matches; otherwise a Button or Label of
			// exactly this text matches. The first hit, depth first, wins.
			if (text == null ? c instanceof Scale && ((Scale) c).getMaximum() == 400 : (c instanceof Button && text.equals(((Button) c).getText()))
					|| (c instanceof Label && text.equals(((Label) c).getText())))
				return c;
			if (c instanceof Composite)
			{
				Control found = find((Composite) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Plays a pipeline to its end and returns the duration it had when prerolled, in ms.
	 */
	static long play(String launch) throws Exception
	{
		final Pipeline pipeline = (Pipeline) Gst.parseLaunch(launch);
		// One-element array so the listeners can hand the message back; the latch opens on end of
		// stream or error, whichever comes first.
		final String[] error = { null };
		final CountDownLatch done = new CountDownLatch(1);
		pipeline.getBus().connect(new Bus.EOS() {
			public void endOfStream(GstObject source)
			{
				done.countDown();
			}
		});
		pipeline.getBus().connect(new Bus.ERROR() {
			public void errorMessage(GstObject source, int code, String message)
			{
				error[0] = message;
				done.countDown();
			}
		});
		pipeline.pause();
		assertEquals(State.PAUSED, pipeline.getState(10, TimeUnit.SECONDS));
		long duration = pipeline.queryDuration(TimeUnit.MILLISECONDS);
		pipeline.play();
		assertTrue(done.await(30, TimeUnit.SECONDS));
		pipeline.setState(State.NULL);
		assertNull(error[0]);
		return duration;
	}
}

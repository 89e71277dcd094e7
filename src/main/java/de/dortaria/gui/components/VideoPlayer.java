/*
 * Embeds a GStreamer playback pipeline in an SWT composite, and separately exports captioned clips
 * with GStreamer. The expected order of calls is the constructor, then initGUI (builds the widgets
 * and the video canvas), then loadData (builds the pipeline and starts the once-a-second position
 * poller), then playFile or the state and position methods. The bus handler and the QueryPosition
 * timer keep the seek scale, the time labels and the play/pause icon in step with the pipeline.
 * stopPoint is shared state: setStopPoint arms it, the poller pauses playback when it is reached,
 * and seeking, play/pause, loading a file, end of stream and errors clear it. The static
 * saveVideoToFile builds its own pipeline and blocks while it writes the clip.
 */
package de.dortaria.gui.components;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.GenericWindow;

import java.util.EnumSet;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.freedesktop.gstreamer.Bin;
import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.ClockTime;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.ElementFactory;
import org.freedesktop.gstreamer.Format;
import org.freedesktop.gstreamer.GhostPad;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pad;
import org.freedesktop.gstreamer.PadProbeInfo;
import org.freedesktop.gstreamer.PadProbeReturn;
import org.freedesktop.gstreamer.PadProbeType;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.State;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.event.SeekEvent;
import org.freedesktop.gstreamer.event.SeekFlags;
import org.freedesktop.gstreamer.event.SeekType;
import org.freedesktop.gstreamer.message.ErrorMessage;
import org.freedesktop.gstreamer.message.Message;
import org.freedesktop.gstreamer.message.MessageType;
import org.freedesktop.gstreamer.message.StateChangedMessage;

public class VideoPlayer {

	protected VideoCanvas		video;
	protected Image				playIcon;
	protected Image				pauseIcon;
	protected Scale				scale;
	protected Scale				soundScale;
	protected Button			playPauseButton;

	protected Composite			composite;
	protected Label				progressLabel;
	protected Label				durationLabel;

	protected Pipeline			pipeline;
	protected Element			filesource;
	protected Element			volume;

	private Composite			parent;
	private GenericWindow	window;

	/**
	 * Position in seconds at which QueryPosition pauses playback. The value -1 means none, and
	 * because only values above 0 are checked, 0 also disables it.
	 */
	private long stopPoint;

	public VideoPlayer(Composite parent, GenericWindow window)
	{
		// GStreamer must be initialised before any element is created, including the one inside
		// VideoCanvas in initGUI.
		Gst.init();
		this.window = window;
		this.parent = parent;

		playIcon = window.loadImage("play", "play.png");
		pauseIcon = window.loadImage("pause", "pause.png");

		stopPoint = -1;
	}

	public void initGUI()
	{
		composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new FormLayout());

		// A 60 px control strip is pinned to the bottom, and the video canvas is attached 60 px
		// above the bottom, so the two never overlap.
		Composite videoControls = new Composite(composite, SWT.NULL);
		FormData fdVideoControls = new FormData();
		fdVideoControls.bottom = new FormAttachment(100, 0);
		fdVideoControls.height = 60;
		fdVideoControls.left = new FormAttachment(0, 0);
		fdVideoControls.right = new FormAttachment(100, 0);
		videoControls.setLayoutData(fdVideoControls);
		videoControls.setLayout(new FormLayout());

		// loadData adds this canvas's element to the pipeline, so initGUI must run before
		// loadData.
		video = new VideoCanvas(composite, SWT.NULL);
		video.getElement().setName("video");
		video.setKeepAspect(true);
		FormData fdVideo = new FormData();
		fdVideo.top = new FormAttachment(0, 0);
		fdVideo.bottom = new FormAttachment(100, -60);
		fdVideo.left = new FormAttachment(0, 0);
		fdVideo.right = new FormAttachment(100, 0);
		video.setLayoutData(fdVideo);
		video.setBackground(new Color(window.getDisplay(), new RGB(0, 0, 0)));

		playPauseButton = new Button(videoControls, SWT.PUSH);
		FormData fdPlayPauseButton = new FormData();
		fdPlayPauseButton.top = new FormAttachment(0, 5);
		fdPlayPauseButton.bottom = new FormAttachment(100, -5);
		fdPlayPauseButton.left = new FormAttachment(0, 5);
		fdPlayPauseButton.width = 80;
		playPauseButton.setLayoutData(fdPlayPauseButton);
		playPauseButton.setImage(playIcon);
		playPauseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onPlayPause();
			}
		});

		soundScale = new Scale(videoControls, SWT.VERTICAL);
		FormData fdSoundScale = new FormData();
		fdSoundScale.top = new FormAttachment(0, 0);
		fdSoundScale.bottom = new FormAttachment(100, 0);
		fdSoundScale.right = new FormAttachment(100, 0);
		fdSoundScale.width = 40;
		soundScale.setLayoutData(fdSoundScale);
		// The volume scale runs from 0 to 10, and onSoundVolume turns the selection into a gain.
		soundScale.setMaximum(10);
		soundScale.setMinimum(0);
		soundScale.setIncrement(1);
		soundScale.setPageIncrement(1);
		soundScale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onSoundVolume(soundScale.getSelection());
			}
		});

		Font fntvideolabels = window.loadFont("small", new FontData("Helvetica", 7, SWT.BOLD));
		progressLabel = new Label(videoControls, SWT.NULL);
		progressLabel.setFont(fntvideolabels);
		progressLabel.setText("00:00");
		progressLabel.setAlignment(SWT.CENTER);
		FormData fdProgressLabel = new FormData();
		fdProgressLabel.top = new FormAttachment(0, 9);
		// progressLabel, the separator and durationLabel are stacked in a 30 px column just left
		// of the volume scale.
		fdProgressLabel.right = new FormAttachment(soundScale, -5);
		fdProgressLabel.width = 30;
		fdProgressLabel.height = 10;
		progressLabel.setLayoutData(fdProgressLabel);

		Label labelController = new Label(videoControls, SWT.SEPARATOR | SWT.HORIZONTAL);
		FormData fdLabelController = new FormData();
		fdLabelController.top = new FormAttachment(progressLabel, 4);
		fdLabelController.right = new FormAttachment(soundScale, -5);
		fdLabelController.width = 30;
		fdLabelController.height = 8;
		labelController.setLayoutData(fdLabelController);

		durationLabel = new Label(videoControls, SWT.NULL);
		durationLabel.setFont(fntvideolabels);
		durationLabel.setText("00:00");
		durationLabel.setAlignment(SWT.CENTER);
		FormData fdDurationLabel = new FormData();
		fdDurationLabel.top = new FormAttachment(labelController, 0);
		fdDurationLabel.right = new FormAttachment(soundScale, -5);
		fdDurationLabel.width = 30;
		fdDurationLabel.height = 10;
		durationLabel.setLayoutData(fdDurationLabel);

		scale = new Scale(videoControls, SWT.NULL);
		FormData fdScale = new FormData();
		fdScale.top = new FormAttachment(0, 5);
		fdScale.bottom = new FormAttachment(100, -5);
		fdScale.left = new FormAttachment(playPauseButton, 10);
		fdScale.right = new FormAttachment(progressLabel, -5);
		scale.setLayoutData(fdScale);
		// The range 0..400 sets the resolution of every position mapping in this class, since
		// onSeek, the poller, the tipoff seek and setPosition all divide by getMaximum().
		scale.setMaximum(400);
		scale.setPageIncrement(1);
		scale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onSeek(scale.getSelection());
			}
		});
	}

	public void loadData(TVideoData videoData)
	{
		pipeline = new Pipeline("TipOffVideo");

		// The first position poll runs after one second, and QueryPosition then reschedules
		// itself.
		window.getDisplay().timerExec(1000, new QueryPosition());

		filesource = ElementFactory.make("filesrc", "source");
		Element decoder = ElementFactory.make("decodebin", "decoder");
		Element ffmpegcolorspace = ElementFactory.make("videoconvert", "ffmpeg");
		Element colorFilter = ElementFactory.make("capsfilter", "ColorFilter");
		// Forces the converted raw video into BGRx before it reaches the canvas element.
		colorFilter.setCaps(new Caps("video/x-raw, format=BGRx"));
		Element videoElement = video.getElement();

		final Bin audioBin = new Bin("Audio Bin");
		Element ffmpegaudioconvert = ElementFactory.make("audioconvert", "Audio Convert");
		Element ffmpegaudioresample = ElementFactory.make("audioresample", "Audio Resample");
		volume = ElementFactory.make("volume", "Audio Volume");
		volume.set("volume", "1.0");
		Element audiosink = ElementFactory.make("autoaudiosink", "sink");
		// The audio chain runs convert, resample, volume, sink inside its own bin. The ghost pad
		// exposes the converter's sink, so the decoder can link to the bin as if it were one
		// element. volume is kept in a field for onSoundVolume.
		audioBin.addMany(ffmpegaudioconvert, ffmpegaudioresample, volume, audiosink);
		Element.linkMany(ffmpegaudioconvert, ffmpegaudioresample, volume, audiosink);
		audioBin.addPad(new GhostPad("sink", ffmpegaudioconvert.getStaticPad("sink")));

		pipeline.add(audioBin);
		pipeline.addMany(filesource, decoder, ffmpegcolorspace, colorFilter, videoElement);
		// decodebin has no output pads yet, so only its input and the video chain after it are
		// linked now.
		Element.linkMany(filesource, decoder);
		Element.linkMany(ffmpegcolorspace, colorFilter, videoElement);

		final Element ffmpegcolorspaceF = ffmpegcolorspace;
		// decodebin creates its output pads only once it has identified the streams, so
		// decoder-to-converter links are made here rather than with linkMany. Audio pads go to the
		// audio bin, video pads to the colour converter, any other type stays unlinked, and a pad
		// that is already linked is left alone.
		decoder.connect(new Element.PAD_ADDED() {
			public void padAdded(Element element, Pad pad)
			{
				if (pad.isLinked())
					return;
				Caps caps = pad.getCurrentCaps();
				Structure struct = caps.getStructure(0);
				if (struct.getName().startsWith("audio/"))
					pad.link(audioBin.getStaticPad("sink"));
				else if (struct.getName().startsWith("video/"))
					pad.link(ffmpegcolorspaceF.getStaticPad("sink"));
			}
		});

		// Every widget change made from here goes through asyncExec, so it runs on the display
		// thread, and each checks disposal because the window may have closed by then.
		pipeline.getBus().connect(new Bus.MESSAGE() {
			public void busMessage(Bus bus, Message message)
			{
				if (message.getType() == MessageType.EOS)
				{
					// At end of stream, playback rewinds to 0 and drops to READY, so the next play
					// starts from the beginning. The scale and labels are reset to match.
					stopPoint = -1;
					pipeline.seek(0, TimeUnit.SECONDS);
					pipeline.setState(State.READY);
					window.getDisplay().asyncExec(new Runnable() {

						public void run()
						{
							if (!scale.isDisposed())
							{
								scale.setSelection(0);
							}
							if (!progressLabel.isDisposed())
							{
								setLabel();
							}
						}
					});
				}
				else if (message.getType() == MessageType.ERROR)
				{
					stopPoint = -1;
					System.out.println("Error: " + ((ErrorMessage) message).getMessage());
					pipeline.setState(State.NULL);
				}
				else if (message.getType() == MessageType.STATE_CHANGED && message.getSource() == pipeline)
				{
					// Only state changes of the pipeline itself reach this branch, not those of
					// its elements.
					StateChangedMessage msg = (StateChangedMessage) message;
					if (msg.getNewState() == State.PLAYING)
					{
						window.getDisplay().asyncExec(new Runnable() {

							public void run()
							{
								if (!playPauseButton.isDisposed())
								{
									playPauseButton.setImage(pauseIcon);
								}
							}
						});
					}
					else if (msg.getOldState() == State.READY && msg.getNewState() == State.PAUSED && videoData != null)
					{
						// READY to PAUSED is the preroll after a file is loaded. With video data,
						// the player jumps to the tipoff and moves the scale there. For example, a
						// tipoff at 90 s in a 360 s file gives a selection of 400*90/360 = 100.
						final long duration = pipeline.queryDuration(TimeUnit.SECONDS);
						pipeline.seek(videoData.getTipoffSeconds(), TimeUnit.SECONDS);
						window.getDisplay().asyncExec(new Runnable() {

							public void run()
							{
								if (scale != null && !scale.isDisposed())
								{
									scale.setSelection((int) (1d * scale.getMaximum() * videoData.getTipoffSeconds() / duration));
									setLabel();
								}
							}
						});
					}
					else
					{
						// Any other pipeline transition, including PLAYING to PAUSED, shows the
						// play icon.
						window.getDisplay().asyncExec(new Runnable() {

							public void run()
							{
								if (!playPauseButton.isDisposed())
								{
									playPauseButton.setImage(playIcon);
								}
							}
						});
					}
				}
			}
		});
	}

	protected void onPlayPause()
	{
		stopPoint = -1;
		// Only READY, PAUSED and PLAYING are toggled. In NULL or any other state the button does
		// nothing.
		if (pipeline.getState() == State.PAUSED || pipeline.getState() == State.READY)
		{
			pipeline.setState(State.PLAYING);
		}
		else if (pipeline.getState() == State.PLAYING)
		{
			pipeline.setState(State.PAUSED);
		}
	}

	protected void onSeek(int v)
	{
		stopPoint = -1;
		// Maps the scale value linearly onto the duration in nanoseconds. For example, v = 100 in
		// a 200 s file seeks to 200e9*100/400 = 50e9 ns, which is 50 s.
		long dur = pipeline.queryDuration(TimeUnit.NANOSECONDS);
		pipeline.seek(dur * v / scale.getMaximum(), TimeUnit.NANOSECONDS);
	}

	protected void onSoundVolume(int v)
	{
		// Selection 0 gives a gain of 1.0, and each step removes 0.1, down to 0.0 at 10. For
		// example, selection 3 gives 0.7.
		volume.set("volume", String.valueOf(1d - v / 10d));
	}

	public void playFile(String strFile, State playOrPause)
	{
		stopPoint = -1;
		// filesrc accepts a new location only while it is not running, so the pipeline goes to
		// NULL first.
		pipeline.setState(State.NULL);
		scale.setSelection(0);

		filesource.set("location", strFile);
		// Either target state passes through READY to PAUSED, so the bus handler's tipoff seek
		// applies in both cases.
		if (playOrPause == State.PLAYING)
		{
			playPauseButton.setImage(pauseIcon);
			pipeline.play();
		}
		else
		{
			playPauseButton.setImage(playIcon);
			pipeline.pause();
		}
	}

	public void stop()
	{
		// After this the play/pause button does nothing, because it ignores NULL. Playback resumes
		// only through playFile or setState.
		pipeline.setState(State.NULL);
		scale.setSelection(0);
		playPauseButton.setImage(playIcon);
	}

	public State getState()
	{
		// These accessors tolerate a missing pipeline and return NULL or 0 before loadData has
		// run.
		return pipeline != null ? pipeline.getState() : State.NULL;
	}

	public void setState(State state)
	{
		if (pipeline != null)
		{
			pipeline.setState(state);
		}
	}

	public long getPosition()
	{
		return pipeline != null ? pipeline.queryPosition(TimeUnit.SECONDS) : 0;
	}

	public long getDuration()
	{
		return pipeline != null ? pipeline.queryDuration(TimeUnit.SECONDS) : 0;
	}

	public void setPosition(long seconds)
	{
		stopPoint = -1;
		// Uses the same mapping as the tipoff seek. For example, 30 s in a 120 s file gives a
		// selection of 400*30/120 = 100.
		long duration = pipeline.queryDuration(TimeUnit.SECONDS);
		pipeline.seek(seconds, TimeUnit.SECONDS);
		if (scale != null && !scale.isDisposed())
		{
			scale.setSelection((int) (1d * scale.getMaximum() * seconds / duration));
			setLabel();
		}
	}

	public void setLayoutData(Object layoutData)
	{
		composite.setLayoutData(layoutData);
	}

	/**
	 * Runs on the display thread through timerExec, so it can touch widgets directly. Only while
	 * PLAYING does it move the scale, refresh the labels and check the stop point. It keeps
	 * rescheduling itself every second until the shell is disposed.
	 */
	class QueryPosition implements Runnable {

		public void run()
		{
			if (pipeline.getState() == State.PLAYING)
			{
				long posn = pipeline.queryPosition(TimeUnit.NANOSECONDS);
				long dur = pipeline.queryDuration(TimeUnit.NANOSECONDS);
				if (scale != null && !scale.isDisposed())
				{
					scale.setSelection((int) (1d * scale.getMaximum() * posn / dur));
					setLabel();
				}
				// For example, with stopPoint 30 and a position of 30.4e9 ns, toSeconds gives 30,
				// so playback pauses. A stopPoint of -1 or 0 never pauses.
				if (stopPoint > 0 && TimeUnit.NANOSECONDS.toSeconds(posn) >= stopPoint)
				{
					pipeline.setState(State.PAUSED);
				}
			}
			if (!window.getShell().isDisposed())
			{
				window.getDisplay().timerExec(1000, this);
			}
		}
	}

	/**
	 * Formats whole seconds as mm:ss, so 125 s becomes 02:05. Minutes above 99 simply take more
	 * digits.
	 */
	private void setLabel()
	{
		long position = pipeline.queryPosition(TimeUnit.SECONDS);
		long dur = pipeline.queryDuration(TimeUnit.SECONDS);
		progressLabel.setText(String.format("%02d:%02d", position / 60, position % 60));
		durationLabel.setText(String.format("%02d:%02d", dur / 60, dur % 60));
	}

	public void setStopPoint(long stopPointInSeconds)
	{
		// The stop point acts only while playing, through the poller, and the next seek,
		// play/pause or file load clears it.
		this.stopPoint = stopPointInSeconds;
	}

	/**
	 * Saves the part of the video starting at the action's offset into the output file, and adds the action
	 * description as subtitle over the video. Blocks until the pipeline has stopped playing.
	 */
	public static void saveVideoToFile(TVideoData videoData, TGame game, TAction action, String outputfile, ResourceBundle rb)
	{
		// Seconds into the file at which the clip begins.
		long actionOffset = videoData.getActionOffset(action); 
		// decodebin's video and audio pads are both linked by the "d." references. The audio branch
		// joins the named muxer through the trailing "mux." reference.
		String strLaunch = String
				.format(
						"filesrc location=\"%1$s\" ! decodebin name=d d. ! queue name=vq ! videoconvert ! textoverlay text=\"%2$s\" valignment=bottom halignment=center shaded-background=true ! videoconvert ! %5$s ! %6$s name=mux ! filesink location=\"%3$s\" d. ! queue name=aq ! audioconvert ! audioresample ! %4$s ! mux.",
						/* 1 */videoData.getVideoFileName(), action.getStrDescription(game, rb),
						/* 3 */outputfile.replace('\\', '/'), videoData.getAudioCodec(),
						/* 5 */videoData.getVideoCodec(),
						/* 6 */videoData.getContainerFormat());

		// The arguments fill in the source file (1), the caption text (2), the output path with
		// backslashes turned into slashes (3), the audio element before the muxer (4), the video
		// element before it (5), and the muxer element (6).
		System.out.println(strLaunch);
		Pipeline pipeline = (Pipeline) Gst.parseLaunch(strLaunch);

		// End of stream or an error drops the pipeline to NULL, which ends the polling loop at the
		// bottom.
		pipeline.getBus().connect(new Bus.MESSAGE() {

			public void busMessage(Bus bus, Message message)
			{
				if (message.getType() == MessageType.EOS)
				{
					pipeline.setState(State.NULL);
				}
				else if (message.getType() == MessageType.ERROR)
				{
					System.out.println("Error: " + ((ErrorMessage) message).getMessage());
					pipeline.setState(State.NULL);
				}
			}
		});

		// Both decoded streams wait behind their queue until the seek has flushed what came
		// before it, so the file starts at the action.
		Pad[] queues = { pipeline.getElementByName("vq").getStaticPad("src"), pipeline.getElementByName("aq").getStaticPad("src") };
		// Each probe counts the latch down only on its first call, even though it may be called
		// again while the pad is blocked.
		Pad.PROBE[] holds = new Pad.PROBE[queues.length];
		final CountDownLatch blocked = new CountDownLatch(queues.length);
		for (int i = 0; i < queues.length; i++)
		{
			holds[i] = new Pad.PROBE() {
				private boolean counted;

				public PadProbeReturn probeCallback(Pad pad, PadProbeInfo info)
				{
					if (!counted)
					{
						counted = true;
						blocked.countDown();
					}
					return PadProbeReturn.OK;
				}
			};
			// A BLOCK probe on buffers holds the queue's source pad at its first buffer. Returning
			// OK keeps the pad held until the probe is removed.
			queues[i].addProbe(EnumSet.of(PadProbeType.BLOCK, PadProbeType.BUFFER), holds[i]);
		}
		pipeline.pause();
		try
		{
			// Waits at most 10 s for both pads to block. After a timeout or an interruption, the
			// seek is sent anyway.
			blocked.await(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException ex)
		{
		}
		// The cut starts at the action offset and lasts video_adjustment seconds. The seek goes
		// upstream to the demuxer, and its stop position ends the stream.
		queues[0].sendEvent(new SeekEvent(1.0, Format.TIME, EnumSet.of(SeekFlags.FLUSH, SeekFlags.ACCURATE),
				SeekType.SET, ClockTime.fromSeconds(actionOffset), SeekType.SET, ClockTime.fromSeconds(actionOffset + TConfiguration.getInstance().getInt("video_adjustment"))));
		// With an action offset of 120 s and video_adjustment 30, the clip covers 120 to 150 s.
		// Removing the probes lets the data flow again from the new start.
		for (int i = 0; i < queues.length; i++)
		{
			queues[i].removeProbe(holds[i]);
		}

		pipeline.play();
		// Polls every 10 s until the bus handler has stopped the pipeline. The loop always sleeps
		// at least once, and it may return up to 10 s after the file is finished.
		do
		{
			try
			{
				Thread.sleep(10 * 1000);
			}
			catch (Exception ex)
			{
			}
		}
		while (pipeline.isPlaying());
	}
}

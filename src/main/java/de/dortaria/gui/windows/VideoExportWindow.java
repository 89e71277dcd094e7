/*
 * Collects an output folder, a base file name and encoder choices, then writes each given game
 * action to its own video file in a background task. loadData fills three ordered maps from
 * encoder element names to display labels, and fills each combo with those labels in the same
 * order. getMapValue can then turn a combo's selection index back into an encoder name. onExport
 * checks the folder and the name, stores the chosen encoders on the shared TVideoData, and calls
 * VideoPlayer.saveVideoToFile once per action with a numbered file name. loadData must run before
 * onExport, because the combos stay empty until it does.
 */
package de.dortaria.gui.windows;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TVideoData;
import de.dortaria.gui.LongRunningTask;
import de.dortaria.gui.LongTaskRunner;
import de.dortaria.gui.components.VideoPlayer;
import de.dortaria.gui.uidefinitions.VideoExportWindowUI;
import de.dortaria.netcasting.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class VideoExportWindow extends VideoExportWindowUI {
	
	private TGame game;
	private TVideoData videoData;
	private List<TAction> actions;
	/**
	 * Keys are the encoder names stored in TVideoData and values are the labels shown in the
	 * combo. LinkedHashMap keeps insertion order, which getMapValue relies on to map an index back
	 * to a key.
	 */
	private LinkedHashMap<String, String> audioCodecs;
	private LinkedHashMap<String, String> videoCodecs;
	/**
	 * Here each value is a file extension, and onExport reads it back from formatCombo's text to
	 * end every file name.
	 */
	private LinkedHashMap<String, String> containerFormats;
	
	public VideoExportWindow(Shell parent, ResourceBundle resources, TGame game, TVideoData videoData, List<TAction> actions) {
		super(parent, resources);
		this.game = game;
		this.videoData = videoData;
		this.actions = actions;
		audioCodecs = new LinkedHashMap<String, String>();
		videoCodecs = new LinkedHashMap<String, String>();
		containerFormats = new LinkedHashMap<String, String>();
	}

	@Override
	public void loadData() throws Exception {
		//Charge les codecs et combo boxes
		audioCodecs.put("lamemp3enc", "MP3 (LAME)");
		audioCodecs.put("avenc_aac", "AAC");
		videoCodecs.put("x264enc", "H264");
		videoCodecs.put("vp8enc", "VP8");
		videoCodecs.put("avenc_mpeg4", "MPEG-4 (FFMpeg)");
		containerFormats.put("avimux", ".avi");
		containerFormats.put("mp4mux", ".mp4");
		// Insertion order puts "MP3 (LAME)" at combo index 0 and "AAC" at index 1, the same
		// positions getMapValue walks.
		Iterator<String> it = audioCodecs.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			audioCombo.add(audioCodecs.get(key));
		}
		// Preselecting the first entry gives onExport a valid index even if the user never changes
		// the combo.
		audioCombo.select(0);
		it = videoCodecs.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			videoCombo.add(videoCodecs.get(key));
		}
		videoCombo.select(0);
		it = containerFormats.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			formatCombo.add(containerFormats.get(key));
		}
		formatCombo.select(0);
	}

	@Override
	protected void onExport() {
		//On vérifie si le dossier existe
		String folder = folderText.getText();
		boolean failed = false;
		// Any exception while building or checking the File counts as an invalid folder, the same
		// as failing a check.
		try {
			File folderFile = new File(folder);
			// The folder must exist, be a directory and be writable. An empty text gives a path
			// that does not exist, so it is rejected here.
			if(!folderFile.exists() || !folderFile.isDirectory() || !folderFile.canWrite()) {
				failed = true;
			}
		} catch(Exception e) {
			failed = true;
		}
		if(failed) {
			messageBox(resources.getString("Video.InvalidFolder"), SWT.ICON_ERROR | SWT.OK);
			return;
		}
		
		//On vérifie si le nom du fichier de sortie est valide
		String filename = fileText.getText();
		if(!Utils.isFileNameValid(filename)) {
			messageBox(resources.getString("Video.InvalidFile"), SWT.ICON_ERROR | SWT.OK);
			return;
		}
		
		// Indices become keys by position, so videoCombo index 2 gives "avenc_mpeg4".
		String videoCodec = getMapValue(videoCodecs, videoCombo.getSelectionIndex());
		String audioCodec = getMapValue(audioCodecs, audioCombo.getSelectionIndex());
		String format = getMapValue(containerFormats, formatCombo.getSelectionIndex());
		
		//Affiche les codecs choisis
		System.out.println(videoCodec + " - " + audioCodec + " - " + format);
		
		//Prépare le nom du fichier
		final String extension = formatCombo.getText();
		// The "%d" is filled per action with its 1-based number. With folder /tmp, name game and
		// .mp4 this gives /tmp/game1.mp4, /tmp/game2.mp4 and so on, using '/' on Unix.
		final String fullFilename = folder + System.getProperty("file.separator") + filename + "%d" + extension;
		
		// The choices are written onto the shared videoData so that saveVideoToFile can read them,
		// and they stay set after this window closes.
		videoData.setAudioCodec(audioCodec);
		videoData.setVideoCodec(videoCodec);
		videoData.setContainerFormat(format);
		
		//Execute un tache longue
		LongTaskRunner task = new LongTaskRunner(game) {
			public void run() {
				try {
					for(int i=0;i<actions.size();i++) {
						TAction action = actions.get(i);
						
						// Cancellation is checked here only between files, after each
						// saveVideoToFile call returns.
						VideoPlayer.saveVideoToFile(videoData, game, action, String.format(fullFilename, (i + 1)), resources);
						
						//Arrête si la tache a été annulée
						if(taskCancelled) return; 
					}
				} catch(Exception e) {
					// An exception skips all remaining actions and marks the task cancelled before
					// the error text is shown.
					taskCancelled = true;
					messageBox(resources.getString("Error.VideoSystem") + 
							e.getMessage(), SWT.ICON_ERROR);
					return;
				}
			}
		};
		// The shell is disposed only after startAndWait returns, so the window stays open while
		// the export runs, is cancelled or fails.
		new LongRunningTask("VideoExport", task, task, shell, resources.getString("Video.Exporting")).startAndWait();
		shell.dispose();
		
	}
	
	/**
	 * Returns the key at position selectionIndex in insertion order, so index 1 in videoCodecs
	 * gives "vp8enc"; -1 or an index past the end gives null.
	 */
	private String getMapValue(LinkedHashMap<String, String> codecs, 
								int selectionIndex) {
		Iterator<Map.Entry<String, String>> it = codecs.entrySet().iterator();
		int i=0;
		
		while(it.hasNext()) {
			Map.Entry<String, String> item = it.next();
			// The post-increment compares the current entry's position before moving on, so the
			// first entry matches index 0.
			if(i++ == selectionIndex) {
				return item.getKey(); 
			}
		}
		return null;
	}

	@Override
	protected void onChooseFolder(Text folderText) {
		DirectoryDialog selectFolderDialog = new DirectoryDialog(shell);
		selectFolderDialog.setText(resources.getString("Video.FolderName"));
		String result = selectFolderDialog.open();
		// A null result means the dialog was cancelled, and the folder text is left as it was.
		if (result != null) {
			folderText.setText(result);
		}		
	}

}

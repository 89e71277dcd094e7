/*
 * Runs TTVSettings.performAddDownload against a local TVGraphicsService, with both configured URLs
 * pointed at its port. It then checks the XML files and images written to the game's folder under
 * the user directory. The folder is emptied first, so only files from this run are checked, and
 * the service is stopped in finally even if the download throws.
 */
package de.dortaria.beans;

import de.dortaria.netcasting.Utils;
import de.dortaria.netcasting.XMLManager;
import de.dortaria.stubs.tv.TVGraphicsService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The data packet download against the TV graphics service stand-in on loopback
 * (stubs/tvgraphics/tvdata.xml; the game 1-A-1 of teams 11 and 12).
 */
public class TTVSettingsTest extends TestCase {

	public void testPerformAddDownload() throws Exception {
		// The URLs below are built from the port the service reports through getPort.
		TVGraphicsService service = new TVGraphicsService(new File("stubs/tvgraphics/tvdata.xml"), 0);
		File directory = new File(Utils.getUserDir(), "1-A-1");
		// Old files are removed but the directory itself is kept.
		if (directory.exists()) {
			for (File f : directory.listFiles()) {
				f.delete();
			}
		}
		try {
			TConfiguration conf = TConfiguration.getInstance();
			conf.setStr("tv_service_url", "http://127.0.0.1:" + service.getPort() + "/TVGraphics.asmx");
			conf.setStr("tv_files_url", "http://127.0.0.1:" + service.getPort() + "/files/");
			XMLManager xmlManager = new XMLManager();
			TGame game = xmlManager.importGame("testgame.log");
			// The game number names the folder read below, and team 2's id is set to 12 so that it
			// matches the logo and photo files checked for id 12.
			game.setGameNumber("1-A-1");
			game.getTeam2().setId(12);
			new TTVSettings().performAddDownload(game, "scorer", "scorer", xmlManager);
		} finally {
			service.stop();
		}

		// The other game of the same group and day, the standings and the points computed from
		// the box scores, the nominated officials and the leaders.
		String schedule = read(directory, "schedule.xml");
		assertTrue(schedule, schedule.contains("<GameID>1-A-103</GameID>"));
		// The number of parts minus one is the number of GameID elements; "a<GameID>b" splits into
		// 2 parts, so it counts 1.
		assertEquals(1, schedule.split("<GameID>").length - 1);
		String group = read(directory, "group.xml");
		assertTrue(group, group.contains("<Name>Harbour Herons</Name><Wins>1</Wins>"));
		assertTrue(group, group.contains("<Name>Lake Otters</Name><Wins>0</Wins>"));
		String statistics = read(directory, "statistics.xml");
		assertTrue(statistics, statistics.contains("<Id>11</Id><Logo>logo11.png</Logo><Name>Harbour Herons</Name><Points>41</Points>"));
		assertTrue(statistics, statistics.contains("<Id>12</Id><Logo>logo12.png</Logo><Name>Valley Foxes</Name><Points>33</Points>"));
		assertTrue(read(directory, "referees.xml").contains("<Name>Ute Kommissar</Name><Role>Commissioner</Role>"));
		String leaders = read(directory, "leaders.xml");
		// The leaders list is a wrapper element with a category attribute, holding one prefixed
		// element per player.
		assertTrue(leaders, leaders.contains("<ArrayOfCStatisticsPlayer category=\"OverallPoints\"><fe:CStatisticsPlayer xmlns:fe=\"http://www.dortaria.com/\"><PlayerName>Jürgen Kühn</PlayerName><Value>25.0</Value>"));

		// The images named by the service, and no photo for a player without one.
		assertSameFile("logo11.png", new File(directory, "teamLogo_11.png"));
		assertSameFile("logo12.png", new File(directory, "teamLogo_12.png"));
		assertSameFile("photo1101.png", new File(directory, "playerPhoto_1101.png"));
		assertSameFile("photo1201.png", new File(directory, "playerPhoto_1201.png"));
		assertFalse(new File(directory, "playerPhoto_1103.png").exists());
	}

	/**
	 * Compares byte for byte with the file in the stubs folder and names the written file if they
	 * differ.
	 */
	private void assertSameFile(String served, File written) throws Exception {
		byte[] expected = Files.readAllBytes(new File("stubs/tvgraphics", served).toPath());
		assertTrue(written.getName(), Arrays.equals(expected, Files.readAllBytes(written.toPath())));
	}

	private String read(File directory, String name) throws Exception {
		// Decodes as UTF-8, since the leaders file holds names with non-ASCII letters.
		return new String(Files.readAllBytes(new File(directory, name).toPath()), "UTF-8");
	}
}

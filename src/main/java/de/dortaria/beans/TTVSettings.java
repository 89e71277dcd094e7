/*
 * Holds the TV graphics settings for a game: whether graphics are used, the graphics server's
 * address and port, whether data should be downloaded, and the display names of both teams, read
 * from and written to database rows. Player rows read one at a time fill two tables keyed by shirt
 * number, one per team. The network methods check the configured server over TCP, find a server by
 * multicast lookup and replace the stored address and port, and download game data from the SOAP
 * service into a per-game directory of XML files and images.
 */
package de.dortaria.beans;

import de.dortaria.netcasting.Constants;
import de.dortaria.netcasting.FEException;
import de.dortaria.netcasting.SOAPUtil;
import de.dortaria.netcasting.Utils;
import de.dortaria.netcasting.XMLManager;
import de.dortaria.webservices.CBoxscoreTeam;
import de.dortaria.webservices.CCompetition;
import de.dortaria.webservices.CGame;
import de.dortaria.webservices.COfficial;
import de.dortaria.webservices.CPlayerProfile;
import de.dortaria.webservices.CRound;
import de.dortaria.webservices.CRoundSystem;
import de.dortaria.webservices.CSeason;
import de.dortaria.webservices.CStatisticsCategory;
import de.dortaria.webservices.CStatisticsPlayer;
import de.dortaria.webservices.CUser;
import de.dortaria.webservices.TVGraphicsSoap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Bean class which represents a TV graphics settings data.
 *
 */
public class TTVSettings {

	/**
	 * Is TV graphics used flag.
	 */
	private boolean active = false;

	/**
	 * Server address.
	 */
	private String server = null;

	/**
	 * Port.
	 */
	private int port = 0;
	
	/**
	 * Server should download data flag.
	 */
	private boolean downloadData = false;
	
	/**
	 * Team 1 name used in tv graphics.
	 */	
	private String team1name = null;
	
	/**
	 * Team 2 name used in tv graphics.
	 */	
	private String team2name = null;
	
	/**
	 * Filled by loadPlayerFromDB from rows whose team column is 1, keyed by shirt number, so a
	 * later row with the same number replaces the earlier player.
	 */
	private Hashtable<Integer, TTVPlayer> players1;
	
	/**
	 * Receives every player row whose team column is not 1, so team values other than 1 and 2 also
	 * end up here.
	 */
	private Hashtable<Integer, TTVPlayer> players2;
	
	/**
	 * Default class constructor.
	 */
	public TTVSettings() {
		team1name = null;
		server = null;
		// Created here so loadPlayerFromDB can put into them without null checks; the getters hand
		// out these same live tables.
		players1 = new Hashtable<Integer, TTVSettings.TTVPlayer>();
		players2 = new Hashtable<Integer, TTVSettings.TTVPlayer>();
	}

	/**
	 * Load tv graphics settings data from database result set.
	 *
	 * @param resultSet DB result set.
	 * @throws java.sql.SQLException if something is wrong with database
	 */
	public void loadFromDB(ResultSet resultSet) throws SQLException {
		setActive(resultSet.getBoolean("active"));
		setDownloadData(resultSet.getBoolean("download_data"));
		setServer(resultSet.getString("server"));
		setPort(resultSet.getInt("port"));
		setTeam1name(resultSet.getString("team1_tvname"));
		setTeam2name(resultSet.getString("team2_tvname"));
	}
	
	/**
	 * Builds one player from the current row. For example, two rows for team 1 with shirt number 7
	 * leave only the second player in players1.
	 */
	public void loadPlayerFromDB(ResultSet resultSet) throws SQLException {
		int shirtNumber = resultSet.getInt("shirt_number");
		TTVPlayer player = new TTVPlayer(shirtNumber, resultSet.getString("tv_name"), resultSet.getString("tv_surname"));
		// JDBC getInt returns 0 for SQL NULL, so a row without a team value falls into players2.
		if (resultSet.getInt("team") == 1) {
			players1.put(shirtNumber, player);
		}
		else {
			players2.put(shirtNumber, player);
		}
	}

	/**
	 * Save tv graphics settings to database
	 *
	 * @param statement SQL statement
	 * @throws java.sql.SQLException if something is wrong with database
	 */
	public void saveToDB(PreparedStatement statement) throws SQLException {
		// Parameter 1 is not bound here, so the caller must set it; indices 2 to 7 must match the
		// column order of the caller's SQL.
		statement.setBoolean(2, isActive());
		statement.setString(3, getServer());
		statement.setInt(4, getPort());
		statement.setBoolean(5, isDownloadData());
		statement.setString(6, getTeam1name());
		statement.setString(7, getTeam2name());
	}

	/**
	 * Sends one test line to server:port and returns true only if the reply line parses to an
	 * element named OK. Any exception gives false, including an unreachable host, a reply that is
	 * not XML, a wrong tag, or a null line when the server closes before answering. No read
	 * timeout is set, so readLine waits until a line arrives or the socket closes.
	 */
	public boolean testConnection(XMLManager xmlManager) {
		boolean connectionCorrect = false;
		try {
			Socket clientSocket = new Socket(getServer(), getPort());
			try {
				DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
				BufferedReader inFromServer = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				
				// The newline ends the message for a server that reads line by line, and the reply
				// is likewise read as exactly one line.
				outToServer.writeBytes("<TEST />" + '\n');
				String response = inFromServer.readLine();
				
				Element responseElement = xmlManager.parseServerResponse(new ByteArrayInputStream(response.getBytes()));
				if (!"OK".equals(responseElement.getTagName())) {
					throw new FEException("Invalid response from TV graphics server");
				}
			}
			finally {
				// Closes the socket even when the exchange throws; connectionCorrect is set only
				// after this block completes without an exception.
				clientSocket.close();
			}
			connectionCorrect = true;
		}
		catch (Exception e) {
		}
		
		return connectionCorrect;
	}
	
	/**
	 * Asks for a TV graphics server by multicast to the configured lookup address and port. On a
	 * reply, it replaces server and port with the Server and Port attributes of that reply. Returns
	 * false when nothing answers within the timeout or the reply cannot be parsed.
	 */
	public boolean performLookup(XMLManager xmlManager) {
		boolean lookupCorrect = false;
		
		try {
			// The reply is received on this same unbound socket, so the server must answer to the
			// port the query was sent from.
			MulticastSocket socket = new MulticastSocket();
			// After 15000 ms without a reply, receive throws, the exception is caught below, false
			// is returned and server and port stay unchanged.
			socket.setSoTimeout(15000);
			
			InetAddress address = InetAddress.getByName(TConfiguration.getInstance().getStr("tv_lookup_address"));
			byte[] queryBytes = "<QUERY />".getBytes();
			DatagramPacket datagramPacket = new DatagramPacket(queryBytes, queryBytes.length, address, TConfiguration.getInstance().getInt("tv_lookup_port"));
			socket.send(datagramPacket);
			
			// A reply longer than 256 bytes is cut to 256 bytes, and only those bytes reach the
			// parser.
			byte[] buffer = new byte[256];
			datagramPacket = new DatagramPacket(buffer, buffer.length);
			socket.receive(datagramPacket);
			
			socket.close();
			
			// getLength limits parsing to the bytes actually received rather than the whole
			// buffer.
			Element responseElement = xmlManager.parseServerResponse(new ByteArrayInputStream(buffer, 0, datagramPacket.getLength()));
			// server is replaced before Port is parsed. If Port is missing, getAttribute returns
			// an empty string, parseInt throws, and false is returned with the new server but the
			// old port.
			server = responseElement.getAttribute("Server");
			port = Integer.parseInt(responseElement.getAttribute("Port"));
			
			lookupCorrect = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return lookupCorrect;
	}
	
	
	/**
	 * Creates a directory named after the game number under the user directory, then logs in to
	 * the SOAP service. If login returns null, the method ends with only the directory created.
	 * Otherwise it writes schedule, standings, statistics, referee and leader XML files plus logo
	 * and headshot images there, and any failure propagates as an exception.
	 */
	public void performAddDownload(TGame game, String login, String password, XMLManager xmlManager) throws Exception {
		String fileSeparator = System.getProperty("file.separator");
		String directoryPath = Utils.getUserDir() + fileSeparator + game.getGameNumber();
		File directory = new File(directoryPath);
		// mkdir creates only the last level, so if the user directory does not exist the later
		// file writes fail.
		if (!directory.exists()) {
			directory.mkdir();
		}
		
		CCompetition competition = null;
		CSeason season = null;
		CRound round = null;
		CGame gameDetails = null;
		// The login result is stored in SOAPUtil even when it is null, and later SOAPUtil calls
		// use that stored user.
		CUser user = SOAPUtil.prepareSOAPCall().login(login, password, "{00000000-0000-0000-0000-000000000000}");
		SOAPUtil.setUser(user);
		if (user != null) {
			SOAPUtil.initCompetitionStructure();
			TVGraphicsSoap tvGraphicsSoap = SOAPUtil.prepareSOAPCall();
			// The game number must have at least three dash-separated parts: "12-A-3" gives round
			// 12, group "A" and game name "3". Fewer parts throw an index exception, a non-numeric
			// first part throws NumberFormatException, and parts after the third are ignored.
			String[] gameParsed = game.getGameNumber().split("-");
			int roundID = Integer.parseInt(gameParsed[0]);
			String groupName = gameParsed[1];
			gameDetails = new CGame();
			gameDetails.setGameID(game.getGameNumber());
			gameDetails.setRoundID(roundID);
			gameDetails.setGroupName(groupName);
			gameDetails.setGameName(gameParsed[2]);
			Calendar gameTime = Calendar.getInstance();
			gameTime.setTime(game.getGameDate());
			gameDetails.setDateTimeOfGame(gameTime);
			
			// findGameContext returns competition, season and round at indices 0, 1 and 2.
			Object[] result = SOAPUtil.findGameContext(gameDetails);
			competition = (CCompetition) result[0];
			season = (CSeason) result[1];
			round = (CRound) result[2];
	
			// Games are requested for the parent round returned by getDTSParentRound, across the
			// full range from Constants.getMinDate to getMaxDate.
			CRound dtsRound = SOAPUtil.getDTSParentRound(season, round);
			Calendar minDate = Calendar.getInstance();
			Calendar maxDate = Calendar.getInstance();
			minDate.setTime(Constants.getMinDate());
			maxDate.setTime(Constants.getMaxDate());
			CGame[] games = tvGraphicsSoap.getGames(dtsRound.getId(), minDate, maxDate);
			// Swaps in the server's copy of this game when the IDs match, so the game day and
			// other server fields are available for filtering; with no match, the locally built
			// object is kept.
			for (CGame g : games) {
				if (g.getGameID().equals(gameDetails.getGameID())) {
					gameDetails = g;
				}
			}			
			Vector<CGame> scheduleGames = new Vector<CGame>();
			for (CGame g : games) {
				// The identity check excludes only the server copy of this game. The schedule
				// keeps games from the same round and game day, and for group rounds from the same
				// group as well.
				if (g != gameDetails) {
					if (round.getRoundSystem() == CRoundSystem.Groups) {
						if (g.getRoundID() == gameDetails.getRoundID() && g.getGameDay().equals(gameDetails.getGameDay()) && g.getGroupName().equals(gameDetails.getGroupName())) {
							scheduleGames.add(g);							
						}
					}
					else {
						if (g.getRoundID() == gameDetails.getRoundID() && g.getGameDay().equals(gameDetails.getGameDay())) {
							scheduleGames.add(g);
						}
					}
				}
			}

			// ---------------------------zapisuje mecze z harmonogramu-----------------------------------
			Utils.saveStreamToFile(xmlManager.nodeToStream(SOAPUtil.serializeArray(xmlManager.getDocument(), scheduleGames.toArray(new CGame[0]), CGame.class)), directoryPath + fileSeparator + "schedule.xml");		
			
			//---------------------------zapisuje standing-----------------------------------
			if (round.getRoundSystem() == CRoundSystem.Groups) {
				// Standings are written only for group rounds, and the group name comes from the
				// game number rather than from the server copy.
				Utils.saveStreamToFile(xmlManager.nodeToStream(SOAPUtil.serializeObject(tvGraphicsSoap.getGroupStandings(competition.getCompetitionID(), season.getYear(), round.getId(), groupName))), directoryPath + fileSeparator + "group.xml");	
			}

			// Accumulated statistics for both teams are taken over the parent round, not over the
			// round of the game.
			CBoxscoreTeam[] teams = tvGraphicsSoap.getAccumulatedStats(competition.getCompetitionID(), season.getYear(), dtsRound.getId(), game.getTeam1().getId(), game.getTeam2().getId());

			//---------------------------zapisz statystyki-----------------------
			Utils.saveStreamToFile(xmlManager.nodeToStream(SOAPUtil.serializeArray(xmlManager.getDocument(), teams, CBoxscoreTeam.class)), directoryPath + fileSeparator + "statistics.xml");
			
			for (CBoxscoreTeam t : teams) {
				// Teams with a null or empty logo are skipped. The image URL is the tv_files_url
				// setting followed by the logo path, saved as teamLogo_<team id> with the logo
				// path's extension.
				if (t.getLogo() != null && !"".equals(t.getLogo())) {
					Utils.saveStreamToFile(new URL(TConfiguration.getInstance().getStr("tv_files_url") + t.getLogo()).openStream(), directoryPath + fileSeparator + "teamLogo_" + t.getId() + "." + Utils.getExtension(t.getLogo()));
				}
			}
			
			// Passes the server copy of the game when one was found in the loop above.
			COfficial[] officials = tvGraphicsSoap.getGameNominations(competition.getCompetitionID(), season.getYear(), dtsRound.getId(), gameDetails);
			Utils.saveStreamToFile(xmlManager.nodeToStream(SOAPUtil.serializeArray(xmlManager.getDocument(), officials, COfficial.class)), directoryPath + fileSeparator + "referees.xml");

			// headsoty
			List<CPlayerProfile> players = new ArrayList<CPlayerProfile>();
			// Headshots of team 1 and team 2 are merged into one list, so the photos of both teams
			// land in the same directory.
			CPlayerProfile[] playersHS = tvGraphicsSoap.getHeadshots(competition.getCompetitionID(), season.getYear(), dtsRound.getId(), game.getTeam1().getId());
			players.addAll(Arrays.asList(playersHS));
			playersHS = tvGraphicsSoap.getHeadshots(competition.getCompetitionID(), season.getYear(), dtsRound.getId(), game.getTeam2().getId());
			players.addAll(Arrays.asList(playersHS));
			for(CPlayerProfile p : players) {
				// Only the first headshot version is downloaded, and players without a headshot or
				// without versions are skipped.
				if (p.getHeadshot() != null && p.getHeadshot().getVersions().length > 0) {
					String url = p.getHeadshot().getVersions()[0].getStrURL();
					Utils.saveStreamToFile(new URL(TConfiguration.getInstance().getStr("tv_files_url") + url).openStream(), directoryPath + fileSeparator + "playerPhoto_" + p.getId() + "." + Utils.getExtension(url));
				}
			}


			//zapisuje najlepszych zawodnikow
			Element leadersNode = xmlManager.getDocument().createElement("LEADERS");
			// Each of the three leader categories is serialized as its own array element tagged
			// with its category value, and all three sit under one LEADERS element in leaders.xml.
			Element leadersPoints = SOAPUtil.serializeArray(xmlManager.getDocument(), tvGraphicsSoap.getPlayerStats(competition.getCompetitionID(), season.getYear(), dtsRound.getId(), CStatisticsCategory.OverallPoints), CStatisticsPlayer.class);
			leadersPoints.setAttribute("category", CStatisticsCategory.OverallPoints.getValue());
			leadersNode.appendChild(leadersPoints);
			Element leadersRebounds = SOAPUtil.serializeArray(xmlManager.getDocument(), tvGraphicsSoap.getPlayerStats(competition.getCompetitionID(), season.getYear(), dtsRound.getId(), CStatisticsCategory.ReboundsTotal), CStatisticsPlayer.class);
			leadersRebounds.setAttribute("category", CStatisticsCategory.ReboundsTotal.getValue());
			leadersNode.appendChild(leadersRebounds);
			Element leadersAssist = SOAPUtil.serializeArray(xmlManager.getDocument(), tvGraphicsSoap.getPlayerStats(competition.getCompetitionID(), season.getYear(), dtsRound.getId(), CStatisticsCategory.Assists), CStatisticsPlayer.class);
			leadersAssist.setAttribute("category", CStatisticsCategory.Assists.getValue());
			leadersNode.appendChild(leadersAssist);
			Utils.saveStreamToFile(xmlManager.nodeToStream(leadersNode), directoryPath + fileSeparator + "leaders.xml");
		}
	}
	
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isDownloadData() {
		return downloadData;
	}

	public void setDownloadData(boolean downloadData) {
		this.downloadData = downloadData;
	}

	public String getTeam1name() {
		return team1name;
	}

	public void setTeam1name(String team1name) {
		this.team1name = team1name;
	}

	public String getTeam2name() {
		return team2name;
	}

	public void setTeam2name(String team2name) {
		this.team2name = team2name;
	}
	
	
	public Hashtable<Integer, TTVPlayer> getPlayers1() {
		return players1;
	}

	public Hashtable<Integer, TTVPlayer> getPlayers2() {
		return players2;
	}

	/**
	 * An inner class, so each player is created through a TTVSettings instance; its values are set
	 * only by the constructor and have no setters.
	 */
	public class TTVPlayer
	{
		private int shirtNumber;
		
		private String name;
		
		private String surname;
		
		public TTVPlayer(int shirtNumber, String name, String surname)
		{
			this.shirtNumber = shirtNumber;
			this.name = name;
			this.surname = surname;
		}

		public int getShirtNumber() {
			return shirtNumber;
		}

		public String getName() {
			return name;
		}

		public String getSurname() {
			return surname;
		}
		
	}
}

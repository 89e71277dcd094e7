/*
 * Talks to a game-casting server over HTTP. Each public method puts a do command, and once logged
 * in the SESSIONID, into a query map and sends it through getUrl. The reply is then either parsed
 * with XMLManager or read as plain text. setServer must run first so that server holds a base URL
 * ending in '?', and login must follow to obtain the session that later calls send. Write calls
 * post XML built by the game or by XMLManager, and most require a reply whose root element is OK.
 * disconnect clears the session, server, rights and the upload statistics that sendMultipleActions
 * keeps.
 */
package de.dortaria.netcasting;

import de.dortaria.actions.TAction;
import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TTeam;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

public class OnlineManager {

	/**
	 * Session id returned by login and sent as SESSIONID on every later request; null means not
	 * connected, as isConnected checks.
	 */
	private String session;
	/**
	 * Base URL ending in '?' (setServer ensures it), to which getUrl appends the encoded query;
	 * null until setServer and after disconnect.
	 */
	private String server;
	private String username;
	private String password;
	private XMLManager xmlManager;
	/**
	 * Maximum number of characters per actionsN post field in saveActions.
	 */
	private static final int CHUNK = 40000;
	
	/**
	 * Upload statistics kept only by sendMultipleActions: the failure count, the count of
	 * successful calls, the summed milliseconds of successful calls, and whether the last call
	 * succeeded.
	 */
	private int statFailures;
	private int statTotal;
	private int statTime;
	private boolean statSuccess;
	private boolean administrator;
	private boolean extraRights;


	public OnlineManager(XMLManager xmlManager) {
		this.xmlManager = xmlManager;
		this.statSuccess = true;
		this.statTime = 0;
		this.statFailures = 0;
		this.statTotal = 0;
		this.administrator = false;
		this.extraRights = false;
	}
	
	public boolean isConnected() {
		return (session != null);
	}
	
	/**
	 * Clears the connection, statistics and rights, but keeps the stored username and password.
	 */
	public void disconnect() {
		session = null;
		server = null;
		statSuccess = true;
		statTime = 0;
		statFailures = 0;
		statTotal = 0;
		administrator = false;
		extraRights = false;
	}

	/**
	 * Joins key=value pairs with '&'. Only values are UTF-8 URL-encoded and keys go in as given.
	 * The order follows the HashMap, so it is not fixed.
	 */
	private String urlEncode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		for (String key : params.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key);
			sb.append("=");
			sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
		}
		return sb.toString();
	}
	
	/**
	 * Goes through an HTTP proxy only when proxy_server is non-empty and proxy_port is positive;
	 * otherwise it connects directly.
	 */
	private HttpURLConnection openConnection(URL url) throws IOException {
		TConfiguration config = TConfiguration.getInstance();
		if (config.getStr("proxy_server") != null && !"".equals(config.getStr("proxy_server"))
				&& config.getInt("proxy_port") > 0) {
			return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(config.getStr("proxy_server"), config.getInt("proxy_port"))));
		} else {
			return (HttpURLConnection) url.openConnection();
		}
	}

	/**
	 * Uses a default read timeout of 15 seconds.
	 */
	private InputStream getUrl(Map<String, String> params, Map<String, String> postData) throws FEException {
		return getUrl(params, postData, 15000);
	}
	
	/**
	 * The connect timeout is always 15 seconds; a timeout of zero or less leaves the read timeout
	 * unset, as saveActions does for large uploads.
	 */
	private InputStream getUrl(Map<String, String> params, Map<String, String> postData, int timeout) throws FEException {
		HttpURLConnection conn = null;

		try {
			URL url = new URL(server + urlEncode(params));
			conn = openConnection(url);
			conn.setConnectTimeout(15000);
			if (timeout > 0) {
				conn.setReadTimeout(timeout);
			}
						
			// A non-null postData, even an empty one, makes the request a POST with the
			// URL-encoded fields as its body; params always stay in the query string.
			if (postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
				out.write(urlEncode(postData));
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}

			// The whole body is copied into memory so the connection can be closed in finally
			// while the caller still reads from the returned stream.
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[65536];
			int size;
			do {
				size = inputStream.read(buffer, 0, buffer.length);
				if (size > 0) {
					outputStream.write(buffer, 0, size);
				}
			} while (size >= 0);

			return new ByteArrayInputStream(outputStream.toByteArray());
		} catch (Exception e) {
			throw new FEException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Concatenates all lines without their line breaks, decoding with the platform default
	 * charset; a null stream yields an empty string.
	 */
	private String readAll(InputStream inputStream) throws FEException {
		StringBuffer sb = new StringBuffer();
		if (inputStream != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String st;
			try {
				while ((st = reader.readLine()) != null) {
					sb.append(st);
				}
			} catch (IOException e) {
				throw new FEException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * The server must answer the client version sent with exactly the text pong; any other reply
	 * is thrown as an error.
	 */
	public void ping() throws FEException {
		int version = 30505;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "ping");
		params.put("version", String.valueOf(version));
		String status = readAll(getUrl(params, null));
		if (!"pong".equals(status)) {
			throw new FEException("Invalid server respose: " + status);
		}
	}
	
	/**
	 * Credentials are stored before the request, so getUsername and getPassword return them even
	 * if login fails. Administrator and extra rights come from whether the Operator and
	 * ExtraRights attributes are present, not from their values.
	 */
	public void login(String username, String password) throws FEException {
		this.username = username;
		this.password = password;
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "login");
		params.put("username", username);
		params.put("password", password);
		InputStream inputStream = getUrl(params, null);
		Element loginElement = xmlManager.parseServerResponse(inputStream);
		this.session = loginElement.getAttribute("ID");
		this.administrator = loginElement.hasAttribute("Operator");
		this.extraRights = loginElement.hasAttribute("ExtraRights");
	}
	
	/**
	 * all_games is sent only when all is true.
	 */
	public List<TGame> loadGameList(boolean all) throws FEException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "get_active_games");
		params.put("SESSIONID", session);
		if (all) {
			params.put("all_games", "1");
		}
		InputStream inputStream = getUrl(params, null);
		Element gameListElement = xmlManager.parseServerResponse(inputStream);
		return xmlManager.loadGamesList(gameListElement);
	}

	/**
	 * get_initial is requested only when full is true; the returned game is always marked Online.
	 */
	public TGame loadGame(String gameNo, boolean full) throws FEException, ParseException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "get_match_info");
		params.put("SESSIONID", session);
		params.put("game_number", gameNo);
		if (full) {
			params.put("get_initial", "1");
		}
		InputStream inputStream = getUrl(params, null);
		Element matchInfoElement = xmlManager.parseServerResponse(inputStream);
		TGame game = new TGame();
		game.loadFromXml(matchInfoElement);
		game.setStatus(TGame.TGameStatus.Online);
		return game;
	}
	
	/**
	 * Posts the game as XML in the matchinfo field; the reply's root element must be named OK.
	 */
	public void saveGame(TGame game) throws FEException {
		try {
			Element gameElement = game.saveToXml(xmlManager.getDocument());
			String data = xmlManager.nodeToString(gameElement);
			Map<String, String> params = new HashMap<String, String>();
			params.put("do", "update_match_info");
			params.put("SESSIONID", session);
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("matchinfo", data);
			InputStream inputStream = getUrl(params, postData);
			Element responseElement = xmlManager.parseServerResponse(inputStream);
			if (!"OK".equals(responseElement.getTagName())) {
				throw new FEException("Invalid server response: " + responseElement.getTagName());
			}			
		} catch (TransformerException e) {
			throw new FEException("Failed to encode game to XML", e);
		}
	}
	
	public List<TAction> loadActions(String gameNo) throws FEException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "get_action_list");
		params.put("SESSIONID", session);
		params.put("game_number", gameNo);
		InputStream inputStream = getUrl(params, null);
		Element actionListElement = xmlManager.parseServerResponse(inputStream);
		return xmlManager.loadActionList(actionListElement);
	}
	
	/**
	 * Splits the XML into CHUNK-sized post fields named actions1, actions2 and so on, and sends
	 * them with no read timeout.
	 */
	public void saveActions(String gameNo,List<TAction> actions) throws FEException {
		try {
			Element element = xmlManager.saveActionList(actions);
			String data = xmlManager.nodeToString(element);
			Map<String, String> params = new HashMap<String, String>();
			params.put("do", "send_action_list");
			params.put("game_number", gameNo);
			params.put("SESSIONID", session);
			Map<String, String> postData = new HashMap<String, String>();
			// Example: 95000 characters give actions1 = [0,40000), actions2 = [40000,80000) and
			// actions3 = [80000,95000). Empty data gives no fields but is still sent as a POST.
			for (int i = 0; i * CHUNK < data.length(); i++) {
				int start = i * CHUNK;
				int end = (i + 1) * CHUNK;
				if (end >= data.length()) {
					end = data.length();
				}
				postData.put("actions" + (i + 1), data.substring(start, end));
			}
			InputStream inputStream = getUrl(params, postData, 0);
			Element responseElement = xmlManager.parseServerResponse(inputStream);
			if (!"OK".equals(responseElement.getTagName())) {
				throw new FEException("Invalid server response: " + responseElement.getTagName());
			}			
		} catch (TransformerException e) {
			throw new FEException("Failed to encode action list to XML", e);
		}		
	}
	
	/**
	 * An empty list returns without making a request.
	 */
	public void sendMultipleActions(String gameNo,List<TAction> actions) throws FEException {
		if (actions.size() == 0) {
			return;
		}
		int count = 0;
		String data;
		try {
			Element element = xmlManager.saveActionList(actions);
			// Counts the child nodes of the serialized list; this count scales the read timeout
			// below.
			count = element.getChildNodes().getLength();
			data = xmlManager.nodeToString(element);
		} catch (TransformerException e) {
			throw new FEException("Failed to encode action list to XML", e);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "multipleaction");
		params.put("game_number", gameNo);
		params.put("SESSIONID", session);
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("action", data);
		
		try {
			Date startDate = new Date();
			// The read timeout grows by 15 seconds per started block of 40 children: 100 children
			// give 100/40 + 1 = 3 blocks, so 45000 ms.
			InputStream inputStream = getUrl(params, postData, 15000 * (count / 40 + 1));
			Element responseElement = xmlManager.parseServerResponse(inputStream);
			if (!"OK".equals(responseElement.getTagName())) {
				throw new FEException("Invalid server response: " + responseElement.getTagName());
			}			
			// statTime adds the elapsed milliseconds of successful calls only.
			statSuccess = true;
			statTotal++;
			statTime += (new Date().getTime() - startDate.getTime());
		} catch (FEException e) {
			statSuccess = false;
			statFailures++;
			throw e;
		}		
	}

	/**
	 * All values go in the query string of a GET.
	 */
	public void sendConfirmation(String gameNo, int scoreA, int scoreB, int spectators, String name, String contacts) throws FEException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "confirm_score");
		params.put("game_number", gameNo);
		params.put("SESSIONID", session);
		params.put("score_a", String.valueOf(scoreA));
		params.put("score_b", String.valueOf(scoreB));
		params.put("spectators", String.valueOf(spectators));
		params.put("name", name);
		params.put("contacts", contacts);
		InputStream inputStream = getUrl(params, null);
		Element responseElement = xmlManager.parseServerResponse(inputStream);
		if (!"OK".equals(responseElement.getTagName())) {
			throw new FEException("Invalid server response: " + responseElement.getTagName());
		}	
	}
	
	public void sendStatistics(TGame game) throws FEException {
		try {
			Element gameElement = game.saveStatisticsToXml(xmlManager.getDocument());
			String data = xmlManager.nodeToString(gameElement);
			Map<String, String> params = new HashMap<String, String>();
			params.put("do", "upload_statistics");
			params.put("SESSIONID", session);
			params.put("game_number", game.getGameNumber());
			Map<String, String> postData = new HashMap<String, String>();
			postData.put("boxscore", data);
			String status = readAll(getUrl(params, postData));
			// Success is recognised only by this exact response text; anything else is thrown as
			// the error message.
			if (!"Statistics uploaded sucessfully.".equals(status)) {
				throw new FEException(status);
			}
		} catch (TransformerException e) {
			throw new FEException("Failed to encode statistics to XML", e);
		}
	}
	
	/**
	 * Returns the GameNumber attribute of the reply.
	 */
	public String createNewGame(TTeam home, TTeam away) throws FEException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "new_game");
		params.put("SESSIONID", session);
		params.put("team1_id", String.valueOf(home.getId()));
		params.put("team2_id", String.valueOf(away.getId()));
		params.put("team1_name", home.getName());
		params.put("team2_name", away.getName());
		InputStream inputStream = getUrl(params, null);
		Element responseElement = xmlManager.parseServerResponse(inputStream);
		return responseElement.getAttribute("GameNumber");
	}
	
	public List<TTeam> getHomeTeams() throws FEException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "get_home_teams");
		params.put("SESSIONID", session);
		InputStream inputStream = getUrl(params, null);
		Element teamListElement = xmlManager.parseServerResponse(inputStream);
		return xmlManager.loadTeamList(teamListElement);
	}

	/**
	 * Returns the raw response text without parsing it.
	 */
	public String getChecksum(TGame game) throws FEException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "crc");
		params.put("SESSIONID", session);
		params.put("game_number", game.getGameNumber());
		return readAll(getUrl(params,null));
	}
	
	/**
	 * Index 0 holds the header attribute and index 1 the footer; each stays null when the reply
	 * lacks it.
	 */
	public String[] getReportImages(TGame game) throws FEException {
		String[] imagesArray = new String[2];
		Map<String, String> params = new HashMap<String, String>();
		params.put("do", "report_images");
		params.put("SESSIONID", session);
		params.put("game_number", game.getGameNumber());
		InputStream inputStream = getUrl(params, null);
		Element responseElement = xmlManager.parseServerResponse(inputStream);
		if (responseElement.hasAttribute("header")) {
			imagesArray[0] = responseElement.getAttribute("header");
		}
		if (responseElement.hasAttribute("footer")) {
			imagesArray[1] = responseElement.getAttribute("footer");
		}
		return imagesArray;
	}

	/**
	 * Returns the host and port of the base URL. If the URL cannot be parsed, including when no
	 * server is set, the stored string is returned as is.
	 */
	public String getServer() {
		try {
			return (new URL(server)).getAuthority();
		} catch (Exception e) {
			return server;
		}
	}
	
	/**
	 * Validates the address as a URL, then makes it end in '?' so that getUrl can append the
	 * query.
	 */
	public void setServer(String server) throws FEException {
		try {
			URL url = new URL(server);
			Pattern pattern = Pattern.compile("\\w+\\.\\w+$");
			Matcher matcher = pattern.matcher(server);
			if (!server.endsWith("?")) {
				if (matcher.find()) {
					server += "?";
				} else {
					if (!server.endsWith("/")) {
						server += "/?";
					} else {
						server += "?";
					}
				}
			}
			this.server = server;
		} catch (Exception e) {
			throw new FEException("Invalid server address, please check", e);
		}
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getStatFailures() {
		return statFailures;
	}

	public int getStatTotal() {
		return statTotal;
	}

	public int getStatTime() {
		return statTime;
	}
	
	public boolean isStatSuccess() {
		return statSuccess;
	}
	
	public boolean isAdministrator() {
		return administrator;
	}
	
	public boolean hasExtraRights() {
		return extraRights;
	}
}

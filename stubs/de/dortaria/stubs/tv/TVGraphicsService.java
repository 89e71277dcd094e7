package de.dortaria.stubs.tv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the TV graphics SOAP service and its image files. It answers the eight operations
 * the program calls (SOAP 1.1, document/literal wrapped, namespace http://www.dortaria.com/) from
 * a data file of users, teams, competitions, rounds and games with box scores (see
 * stubs/tvgraphics/tvdata.xml); standings, accumulated statistics and leaders are computed from
 * the box scores. Every call but Login needs the CAuthHeader of a user. GET /files/NAME serves an
 * image file that the data file names, from the data file's folder.
 *
 * Start: java ... de.dortaria.stubs.tv.TVGraphicsService DATAFILE [port] (default 8089). It listens
 * on 127.0.0.1 only: service http://127.0.0.1:PORT/TVGraphics.asmx, files http://127.0.0.1:PORT/files/
 */
public class TVGraphicsService {

	private static final String NAMESPACE = "http://www.dortaria.com/";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private HttpServer server;
	private Element data;
	private File folder;

	public TVGraphicsService(File dataFile, int port) throws Exception {
		data = parse(Files.newInputStream(dataFile.toPath())).getDocumentElement();
		folder = dataFile.getAbsoluteFile().getParentFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (exchange.getRequestURI().getPath().startsWith("/files/")) {
						serveFile(exchange, exchange.getRequestURI().getPath().substring(7));
					} else {
						serveCall(exchange);
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	private void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Sends an image file if the data file names it as a logo or a photo.
	 */
	private void serveFile(HttpExchange exchange, String name) throws IOException {
		boolean named = false;
		for (Element e : all("TEAM")) {
			named = named || name.equals(e.getAttribute("Logo"));
		}
		for (Element e : all("PLAYER")) {
			named = named || name.equals(e.getAttribute("Photo"));
		}
		File file = new File(folder, name);
		System.out.println("file: " + name + (named && file.isFile() ? "" : " (not found)"));
		if (named && file.isFile()) {
			send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Reads the request envelope, runs its operation and sends the response or a fault.
	 */
	private void serveCall(HttpExchange exchange) throws IOException {
		String response;
		int status = 200;
		try {
			Document request = parse(exchange.getRequestBody());
			Element body = child(request.getDocumentElement(), "Body");
			Element call = firstElement(body);
			String operation = call.getLocalName();
			StringBuilder log = new StringBuilder("call: " + operation);
			for (Element p : elements(call)) {
				log.append(" " + p.getLocalName() + "=" + p.getTextContent());
			}
			System.out.println(log);
			if (!"Login".equals(operation)) {
				checkUser(child(request.getDocumentElement(), "Header"));
			}
			StringBuilder result = new StringBuilder();
			answer(operation, call, result);
			response = "<" + operation + "Response xmlns=\"" + NAMESPACE + "\">" + result + "</" + operation + "Response>";
		} catch (Exception e) {
			System.out.println("fault: " + e.getMessage());
			status = 500;
			response = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + response + "</soap:Body></soap:Envelope>";
		send(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The CAuthHeader must carry the id, name and password of a user.
	 */
	private void checkUser(Element header) throws Exception {
		Element auth = (header != null) ? child(header, "CAuthHeader") : null;
		if (auth != null) {
			for (Element user : all("USER")) {
				if (user.getAttribute("ID").equals(text(auth, "UserID")) && user.getAttribute("Username").equals(text(auth, "Username"))
						&& user.getAttribute("Password").equals(text(auth, "Password"))) {
					return;
				}
			}
		}
		throw new Exception("Not logged in");
	}

	private void answer(String operation, Element call, StringBuilder out) throws Exception {
		String result = operation + "Result";
		if ("Login".equals(operation)) {
			for (Element user : all("USER")) {
				if (user.getAttribute("Username").equals(text(call, "username")) && user.getAttribute("Password").equals(text(call, "password"))) {
					out.append("<" + result + ">");
					add(out, "Id", user.getAttribute("ID"));
					add(out, "Username", user.getAttribute("Username"));
					add(out, "Password", user.getAttribute("Password"));
					out.append("</" + result + ">");
				}
			}
		} else if ("GetCompetitions".equals(operation)) {
			out.append("<" + result + "><Competitions>");
			for (Element competition : all("COMPETITION")) {
				out.append("<CCompetition>");
				add(out, "CompetitionID", competition.getAttribute("ID"));
				out.append("<Seasons>");
				for (Element season : children(competition, "SEASON")) {
					out.append("<CSeason>");
					add(out, "Year", season.getAttribute("Year"));
					out.append("<Rounds>");
					for (Element round : children(season, "ROUND")) {
						out.append("<CRound>");
						add(out, "Id", round.getAttribute("ID"));
						add(out, "ParentRoundID", round.getAttribute("Parent"));
						add(out, "Dts", round.getAttribute("Dts"));
						add(out, "RoundSystem", round.getAttribute("System"));
						out.append("</CRound>");
					}
					out.append("</Rounds></CSeason>");
				}
				out.append("</Seasons></CCompetition>");
			}
			out.append("</Competitions></" + result + ">");
		} else if ("GetGames".equals(operation)) {
			Set<String> rounds = rounds(null, text(call, "roundID"));
			Calendar from = DatatypeFactory.newInstance().newXMLGregorianCalendar(text(call, "from")).toGregorianCalendar();
			Calendar to = DatatypeFactory.newInstance().newXMLGregorianCalendar(text(call, "to")).toGregorianCalendar();
			out.append("<" + result + ">");
			for (Element game : games(rounds)) {
				Calendar time = DatatypeFactory.newInstance().newXMLGregorianCalendar(game.getAttribute("Time")).toGregorianCalendar();
				if (!time.before(from) && !time.after(to)) {
					out.append("<CGame>");
					add(out, "GameID", game.getAttribute("ID"));
					add(out, "RoundID", game.getAttribute("Round"));
					add(out, "GroupName", game.getAttribute("Group"));
					add(out, "GameName", game.getAttribute("ID").substring(game.getAttribute("ID").lastIndexOf('-') + 1));
					add(out, "DateTimeOfGame", game.getAttribute("Time"));
					add(out, "GameDay", game.getAttribute("Day"));
					out.append("</CGame>");
				}
			}
			out.append("</" + result + ">");
		} else if ("GetGroupStandings".equals(operation)) {
			// The round must be in the season. Only the games of the round itself count, not those
			// of its sub-rounds.
			rounds(season(call), text(call, "roundID"));
			final Map<String, Integer> wins = new HashMap<String, Integer>();
			for (Element game : games(Collections.singleton(text(call, "roundID")))) {
				if (game.getAttribute("Group").equals(text(call, "groupName"))) {
					String team1 = game.getAttribute("Team1");
					String team2 = game.getAttribute("Team2");
					wins.put(team1, (wins.containsKey(team1) ? wins.get(team1) : 0) + (played(game) && score(game, team1) > score(game, team2) ? 1 : 0));
					wins.put(team2, (wins.containsKey(team2) ? wins.get(team2) : 0) + (played(game) && score(game, team2) > score(game, team1) ? 1 : 0));
				}
			}
			List<String> teams = new ArrayList<String>(wins.keySet());
			Collections.sort(teams, new Comparator<String>() {
				public int compare(String a, String b) {
					return (wins.get(a).intValue() != wins.get(b).intValue()) ? wins.get(b) - wins.get(a) : a.compareTo(b);
				}
			});
			out.append("<" + result + ">");
			add(out, "GroupName", text(call, "groupName"));
			out.append("<Teams>");
			for (String team : teams) {
				out.append("<CStandingTeam>");
				add(out, "Name", find("TEAM", team).getAttribute("Name"));
				add(out, "Wins", wins.get(team));
				out.append("</CStandingTeam>");
			}
			out.append("</Teams></" + result + ">");
		} else if ("GetAccumulatedStats".equals(operation)) {
			Set<String> rounds = rounds(season(call), text(call, "roundID"));
			out.append("<" + result + ">");
			for (String id : new String[] { text(call, "team1ID"), text(call, "team2ID") }) {
				Element team = find("TEAM", id);
				if (team != null) {
					int points = 0;
					for (Element game : games(rounds)) {
						points += score(game, id);
					}
					out.append("<CBoxscoreTeam>");
					add(out, "Id", id);
					add(out, "Logo", team.getAttribute("Logo"));
					add(out, "Name", team.getAttribute("Name"));
					add(out, "Points", points);
					out.append("</CBoxscoreTeam>");
				}
			}
			out.append("</" + result + ">");
		} else if ("GetGameNominations".equals(operation)) {
			Set<String> rounds = rounds(season(call), text(call, "roundID"));
			String gameID = text(child(call, "game"), "GameID");
			out.append("<" + result + ">");
			for (Element game : games(rounds)) {
				if (game.getAttribute("ID").equals(gameID)) {
					for (Element official : children(game, "OFFICIAL")) {
						out.append("<COfficial>");
						add(out, "Name", official.getAttribute("Name"));
						add(out, "Role", official.getAttribute("Role"));
						out.append("</COfficial>");
					}
				}
			}
			out.append("</" + result + ">");
		} else if ("GetHeadshots".equals(operation)) {
			// The round must be in the season; the team's players are the same in every round.
			rounds(season(call), text(call, "roundID"));
			Element team = find("TEAM", text(call, "teamID"));
			out.append("<" + result + ">");
			for (Element player : (team != null) ? children(team, "PLAYER") : new ArrayList<Element>()) {
				out.append("<CPlayerProfile>");
				add(out, "Id", player.getAttribute("ID"));
				if (player.hasAttribute("Photo")) {
					out.append("<Headshot><Versions><CHeadshotVersion>");
					add(out, "StrURL", player.getAttribute("Photo"));
					out.append("</CHeadshotVersion></Versions></Headshot>");
				}
				out.append("</CPlayerProfile>");
			}
			out.append("</" + result + ">");
		} else if ("GetPlayerStats".equals(operation)) {
			Set<String> rounds = rounds(season(call), text(call, "roundID"));
			String category = text(call, "category");
			String column = "OverallPoints".equals(category) ? "Points" : "ReboundsTotal".equals(category) ? "Rebounds" : "Assists".equals(category) ? "Assists" : null;
			if (column == null) {
				throw new Exception("Unknown category " + category);
			}
			// The leaders are the five best averages per game played.
			final Map<String, Double> averages = new HashMap<String, Double>();
			Map<String, Integer> gamesPlayed = new HashMap<String, Integer>();
			for (Element game : games(rounds)) {
				for (Element box : children(game, "BOX")) {
					String player = box.getAttribute("Player");
					int n = gamesPlayed.containsKey(player) ? gamesPlayed.get(player) : 0;
					double total = (averages.containsKey(player) ? averages.get(player) * n : 0) + Integer.parseInt(box.getAttribute(column));
					gamesPlayed.put(player, n + 1);
					averages.put(player, total / (n + 1));
				}
			}
			List<String> players = new ArrayList<String>(averages.keySet());
			Collections.sort(players, new Comparator<String>() {
				public int compare(String a, String b) {
					return (averages.get(a).doubleValue() != averages.get(b).doubleValue()) ? Double.compare(averages.get(b), averages.get(a)) : a.compareTo(b);
				}
			});
			out.append("<" + result + ">");
			for (String player : players.subList(0, Math.min(5, players.size()))) {
				out.append("<CStatisticsPlayer>");
				add(out, "PlayerName", find("PLAYER", player).getAttribute("Name"));
				add(out, "Value", averages.get(player));
				out.append("</CStatisticsPlayer>");
			}
			out.append("</" + result + ">");
		} else {
			throw new Exception("Unknown operation " + operation);
		}
	}

	/**
	 * The season named by the call's competitionID and year.
	 */
	private Element season(Element call) throws Exception {
		Element competition = find("COMPETITION", text(call, "competitionID"));
		if (competition != null) {
			for (Element season : children(competition, "SEASON")) {
				if (season.getAttribute("Year").equals(text(call, "year"))) {
					return season;
				}
			}
		}
		throw new Exception("Unknown season " + text(call, "competitionID") + "/" + text(call, "year"));
	}

	/**
	 * The id of a round and of all rounds below it, in the given season or in any.
	 */
	private Set<String> rounds(Element season, String roundID) throws Exception {
		List<Element> all = new ArrayList<Element>();
		for (Element round : all("ROUND")) {
			if (season == null || round.getParentNode() == season) {
				all.add(round);
			}
		}
		Set<String> ids = new HashSet<String>();
		for (Element round : all) {
			if (round.getAttribute("ID").equals(roundID)) {
				ids.add(roundID);
			}
		}
		if (ids.isEmpty()) {
			throw new Exception("Unknown round " + roundID);
		}
		boolean added = true;
		while (added) {
			added = false;
			for (Element round : all) {
				if (ids.contains(round.getAttribute("Parent")) && ids.add(round.getAttribute("ID"))) {
					added = true;
				}
			}
		}
		return ids;
	}

	private List<Element> games(Set<String> rounds) {
		List<Element> games = new ArrayList<Element>();
		for (Element game : all("GAME")) {
			if (rounds.contains(game.getAttribute("Round"))) {
				games.add(game);
			}
		}
		return games;
	}

	private boolean played(Element game) {
		return !children(game, "BOX").isEmpty();
	}

	/**
	 * The points of a team in a game: the sum of its players' box score lines.
	 */
	private int score(Element game, String teamID) {
		Element team = find("TEAM", teamID);
		int points = 0;
		for (Element box : children(game, "BOX")) {
			Element player = find("PLAYER", box.getAttribute("Player"));
			if (player != null && player.getParentNode() == team) {
				points += Integer.parseInt(box.getAttribute("Points"));
			}
		}
		return points;
	}

	private Element find(String tag, String id) {
		for (Element e : all(tag)) {
			if (e.getAttribute("ID").equals(id)) {
				return e;
			}
		}
		return null;
	}

	private List<Element> all(String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = data.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Element e : elements(parent)) {
			if (name.equals(e.getLocalName() != null ? e.getLocalName() : e.getTagName())) {
				list.add(e);
			}
		}
		return list;
	}

	private static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element firstElement(Element parent) {
		return elements(parent).get(0);
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return (e != null) ? e.getTextContent() : null;
	}

	private static void add(StringBuilder out, String name, Object value) {
		out.append("<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		TVGraphicsService service = new TVGraphicsService(new File(args[0]), (args.length > 1) ? Integer.parseInt(args[1]) : 8089);
		System.out.println("TV graphics service on http://127.0.0.1:" + service.getPort() + "/TVGraphics.asmx, files on http://127.0.0.1:" + service.getPort() + "/files/");
	}
}

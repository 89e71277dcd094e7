/*
 * handle is synchronized and dispatches on the "do" parameter; every command except ping and login
 * needs a SESSIONID that login handed out. Uploaded XML is parsed and then imported into the data
 * document, so all elements stored here belong to that one document.
 */
package de.dortaria.stubs.online;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * State of the online server stand-in (see OnlineServer), kept in memory: users and their home
 * teams with the registered rosters, read from the data file (optionally with games already
 * scheduled); sessions; games with their match information, action lists, uploaded statistics
 * and score confirmations.
 */
class OnlineStore {
	private static final List<String> TEXT_COMMANDS = Arrays.asList("ping", "crc", "upload_statistics");

	private DocumentBuilder builder;
	private Document doc;
	private String imageBase;
	private String round;
	private String group;
	private Map<String, Element> users = new HashMap<String, Element>();
	private Map<String, Element> teams = new LinkedHashMap<String, Element>();
	private Map<String, String> sessions = new HashMap<String, String>();
	private Map<String, Game> games = new LinkedHashMap<String, Game>();

	/** One game: match info and actions as uploaded, plus statistics and confirmation. */
	static class Game {
		String owner;
		Element matchInfo;
		List<Element> actions = new ArrayList<Element>();
		Element boxscore;
		Map<String, String> confirmation;
	}

	OnlineStore(File dataFile) throws Exception {
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		doc = builder.parse(dataFile);
		Element root = doc.getDocumentElement();
		round = root.getAttribute("Round");
		group = root.getAttribute("Group");
		for (Element user : children(root, "USER")) {
			users.put(user.getAttribute("Name"), user);
		}
		for (Element team : children(root, "TEAM")) {
			teams.put(team.getAttribute("ID"), team);
		}
		for (Element game : children(root, "GAME")) {
			Game g = new Game();
			g.owner = game.getAttribute("Owner");
			g.matchInfo = children(game, "MATCHINFO").get(0);
			games.put(g.matchInfo.getAttribute("GameNumber"), g);
		}
	}

	void setImageBase(String imageBase) {
		this.imageBase = imageBase;
	}

	static boolean isTextCommand(String command) {
		return TEXT_COMMANDS.contains(command);
	}

	synchronized String handle(Map<String, String> p) throws Exception {
		String command = p.get("do");
		if ("ping".equals(command)) {
			return "pong";
		}
		if ("login".equals(command)) {
			return login(p.get("username"), p.get("password"));
		}
		String user = sessions.get(p.get("SESSIONID"));
		if (user == null) {
			throw new Exception("Not logged in");
		}
		if ("get_active_games".equals(command)) {
			return activeGames(user, "1".equals(p.get("all_games")));
		} else if ("get_home_teams".equals(command)) {
			Element list = doc.createElement("TEAMS");
			for (String id : users.get(user).getAttribute("Teams").split(" ")) {
				if (teams.containsKey(id)) {
					list.appendChild(teams.get(id).cloneNode(false));
				}
			}
			return xml(list);
		} else if ("new_game".equals(command)) {
			return newGame(user, p);
		} else if ("update_match_info".equals(command)) {
			Element info = parse(p.get("matchinfo"));
			game(info.getAttribute("GameNumber")).matchInfo = info;
			return ok();
		}
		Game game = game(p.get("game_number"));
		if ("get_match_info".equals(command)) {
			return xml(matchInfo(game, "1".equals(p.get("get_initial"))));
		} else if ("get_action_list".equals(command)) {
			Element list = doc.createElement("ACTIONS");
			for (Element action : sorted(game.actions)) {
				list.appendChild(action.cloneNode(true));
			}
			return xml(list);
		} else if ("send_action_list".equals(command)) {
			StringBuilder data = new StringBuilder();
			for (int i = 1; p.containsKey("actions" + i); i++) {
				data.append(p.get("actions" + i));
			}
			game.actions.clear();
			apply(game, parse(data.toString()));
			return ok();
		} else if ("multipleaction".equals(command)) {
			apply(game, parse(p.get("action")));
			return ok();
		} else if ("crc".equals(command)) {
			return checksum(game);
		} else if ("upload_statistics".equals(command)) {
			game.boxscore = parse(p.get("boxscore"));
			System.out.println("Statistics of game " + p.get("game_number") + " stored: "
					+ xml(game.boxscore).length() + " characters");
			return "Statistics uploaded sucessfully.";
		} else if ("confirm_score".equals(command)) {
			game.confirmation = new LinkedHashMap<String, String>();
			for (String key : new String[] { "score_a", "score_b", "spectators", "name", "contacts" }) {
				game.confirmation.put(key, p.get(key));
			}
			System.out.println("Score of game " + p.get("game_number") + " confirmed: " + game.confirmation);
			return ok();
		} else if ("report_images".equals(command)) {
			Element images = doc.createElement("IMAGES");
			images.setAttribute("header", imageBase + "header-" + p.get("game_number") + ".png");
			images.setAttribute("footer", imageBase + "footer-" + p.get("game_number") + ".png");
			return xml(images);
		}
		throw new Exception("Unknown command: " + command);
	}

	private String login(String name, String password) throws Exception {
		Element user = users.get(name);
		if (user == null || !user.getAttribute("Password").equals(password)) {
			throw new Exception("Wrong user name or password");
		}
		String id = UUID.randomUUID().toString();
		sessions.put(id, name);
		Element login = doc.createElement("LOGIN");
		login.setAttribute("ID", id);
		if (user.hasAttribute("Operator")) {
			login.setAttribute("Operator", "1");
		}
		if (user.hasAttribute("ExtraRights")) {
			login.setAttribute("ExtraRights", "1");
		}
		return xml(login);
	}

	/** Unconfirmed games the user owns or whose team is one of the user's, or all games. */
	private String activeGames(String user, boolean all) throws Exception {
		List<String> own = Arrays.asList(users.get(user).getAttribute("Teams").split(" "));
		Element list = doc.createElement("GAMES");
		for (Game g : games.values()) {
			List<Element> t = children(g.matchInfo, null);
			if (all || (g.confirmation == null && (user.equals(g.owner)
					|| own.contains(t.get(0).getAttribute("ID")) || own.contains(t.get(1).getAttribute("ID"))))) {
				Element e = doc.createElement("GAME");
				for (String a : new String[] { "GameNumber", "Time", "Place", "Field", "Competition" }) {
					e.setAttribute(a, g.matchInfo.getAttribute(a));
				}
				for (int i = 0; i < 2; i++) {
					e.setAttribute("Team" + (i + 1) + "_ID", t.get(i).getAttribute("ID"));
					e.setAttribute("Team" + (i + 1) + "_Name", t.get(i).getAttribute("Name"));
				}
				list.appendChild(e);
			}
		}
		return xml(list);
	}

	/** Numbers run <round>-<group>-<n>; known teams bring their details but no players yet. */
	private String newGame(String user, Map<String, String> p) throws Exception {
		int n = games.size() + 1;
		while (games.containsKey(round + "-" + group + "-" + n)) {
			n++;
		}
		Game g = new Game();
		g.owner = user;
		g.matchInfo = doc.createElement("MATCHINFO");
		g.matchInfo.setAttribute("GameNumber", round + "-" + group + "-" + n);
		g.matchInfo.setAttribute("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		g.matchInfo.setAttribute("Spectators", "0");
		g.matchInfo.setAttribute("TV", "0");
		g.matchInfo.setAttribute("CurrentGameTime", "00:00:00");
		for (int i = 1; i <= 2; i++) {
			Element known = teams.get(p.get("team" + i + "_id"));
			Element team = known != null ? (Element) known.cloneNode(false) : doc.createElement("TEAM");
			team.setAttribute("ID", p.get("team" + i + "_id"));
			team.setAttribute("Name", p.get("team" + i + "_name"));
			g.matchInfo.appendChild(team);
		}
		games.put(g.matchInfo.getAttribute("GameNumber"), g);
		Element reply = doc.createElement("GAME");
		reply.setAttribute("GameNumber", g.matchInfo.getAttribute("GameNumber"));
		return xml(reply);
	}

	/** The initial match info carries the full registered roster of each known team. */
	private Element matchInfo(Game g, boolean initial) {
		Element info = (Element) g.matchInfo.cloneNode(true);
		if (initial) {
			for (Element team : children(info, null)) {
				Element known = teams.get(team.getAttribute("ID"));
				if (known != null) {
					for (Element player : children(team, null)) {
						team.removeChild(player);
					}
					for (Element player : children(known, null)) {
						team.appendChild(player.cloneNode(true));
					}
				}
			}
		}
		return info;
	}

	/**
	 * Applies an ACTIONS list the way the program's database does: a clock action sets the current
	 * game time, an edit replaces its target (which keeps its own ShortName), a delete removes the
	 * action named by its Event PARAM, any other action is added (or replaces a resent one).
	 */
	private void apply(Game g, Element list) {
		for (Element action : children(list, "ACTION")) {
			String kind = action.getAttribute("ShortName");
			int i = indexOf(g.actions, action.getAttribute("ID"));
			if ("clock".equals(kind)) {
				g.matchInfo.setAttribute("CurrentGameTime", action.getAttribute("GameTime"));
			} else if ("delete".equals(kind)) {
				int target = indexOf(g.actions, children(action, "PARAM").get(0).getAttribute("Data"));
				if (target >= 0) {
					g.actions.remove(target);
				}
			} else if ("edit".equals(kind)) {
				if (i >= 0) {
					action.setAttribute("ShortName", g.actions.get(i).getAttribute("ShortName"));
					g.actions.set(i, action);
				}
			} else if (i >= 0) {
				g.actions.set(i, action);
			} else {
				g.actions.add(action);
			}
		}
	}

	/** MD5 over the fields and in the order of the program's DBManager.getChecksum. */
	private String checksum(Game g) throws Exception {
		Element m = g.matchInfo;
		StringBuilder sb = new StringBuilder();
		sb.append(m.getAttribute("GameNumber"));
		sb.append(m.getAttribute("Time") + ":00");
		sb.append(m.getAttribute("Place"));
		sb.append(m.getAttribute("Field"));
		sb.append(number(m.getAttribute("TV")));
		for (String a : new String[] { "Referee1", "Referee2", "Referee3", "Commissioner", "Competition" }) {
			sb.append(m.getAttribute(a));
		}
		List<Element> t = children(m, null);
		for (Element team : t) {
			sb.append(number(team.getAttribute("ID")));
			sb.append(team.getAttribute("Name"));
			sb.append(team.hasAttribute("Shortname") ? team.getAttribute("Shortname") : "null");
			sb.append(team.getAttribute("Coach"));
			sb.append(team.getAttribute("Color"));
		}
		for (Element team : t) {
			for (Element player : children(team, null)) {
				sb.append(number(player.getAttribute("ID")));
				sb.append(number(player.getAttribute("Number")));
			}
		}
		for (Element action : sorted(g.actions)) {
			sb.append(action.getAttribute("ID"));
			sb.append(action.getAttribute("FollowUpID"));
			sb.append(action.getAttribute("GameTime"));
			sb.append(action.getAttribute("ShortName"));
			for (Element param : children(action, "PARAM")) {
				sb.append(param.getAttribute("Data"));
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Text of a report image named by report_images, or null for an unknown one. */
	synchronized String imageText(String name) {
		String number = name.replaceAll("^(header|footer)-(.*)\\.png$", "$2");
		Game g = games.get(number);
		if (g == null || number.equals(name)) {
			return null;
		}
		if (name.startsWith("footer")) {
			return "Online statistics - game " + number;
		}
		List<Element> t = children(g.matchInfo, null);
		return g.matchInfo.getAttribute("Competition") + "  " + t.get(0).getAttribute("Name") + " - "
				+ t.get(1).getAttribute("Name");
	}

	String error(String message) {
		try {
			Element error = doc.createElement("ERROR");
			error.setAttribute("Message", message);
			return xml(error);
		} catch (Exception e) {
			return message;
		}
	}

	private Game game(String number) throws Exception {
		Game g = games.get(number);
		if (g == null) {
			throw new Exception("Unknown game: " + number);
		}
		return g;
	}

	private String ok() throws Exception {
		return xml(doc.createElement("OK"));
	}

	private Element parse(String text) throws Exception {
		if (text == null) {
			throw new Exception("Missing data");
		}
		Document d = builder.parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
		return (Element) doc.importNode(d.getDocumentElement(), true);
	}

	private String xml(Element e) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(out));
		return out.toString();
	}

	private static int indexOf(List<Element> actions, String id) {
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i).getAttribute("ID").equalsIgnoreCase(id)) {
				return i;
			}
		}
		return -1;
	}

	/** Stable sort by Position, so equal positions keep their arrival order. */
	private static List<Element> sorted(List<Element> actions) {
		List<Element> list = new ArrayList<Element>(actions);
		Collections.sort(list, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return number(a.getAttribute("Position")) - number(b.getAttribute("Position"));
			}
		});
		return list;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Element children with the given tag, or all of them for null. */
	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(n.getNodeName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}
}

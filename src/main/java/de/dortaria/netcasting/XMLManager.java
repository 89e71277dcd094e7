/*
 * Converts games, teams and action lists between the bean objects and XML. One DOM Document is
 * built up front and shared: TVQueue and the save methods create elements in it, and the export
 * methods clear it, attach a new root and write it to a UTF-8 file. Import methods parse into
 * fresh documents with external entities disabled, and importGame(String) and parseServerResponse
 * retry as Windows-1252 when the first parse fails. parseServerResponse turns a server reply into
 * its root element or an FEException.
 */
package de.dortaria.netcasting;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TQuarterAction;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TTeam;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLManager {
	private Document document;

	/**
	 * Builds the empty shared document that every element made through getDocument belongs to.
	 */
	public XMLManager() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.newDocument();
	}

	// keeps parsed input from pulling in external entities
	private static void disableExternalEntities(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/**
	 * Elements keep the list order and are created in the shared document but not attached to it.
	 */
	public Element saveActionList(java.util.List<TAction> actions) {
		Element el = document.createElement("ACTIONS");
		for (TAction a : actions) {
			el.appendChild(a.saveToXml(document));
		}
		return el;
	}

	public void exportGame(TGame game, String fileName) throws IOException,
			TransformerException, TransformerConfigurationException {
		// remove all children prior to export
		for (int i = 0; i < document.getChildNodes().getLength(); i++) {
			document.removeChild(document.getChildNodes().item(i));
		}
		// The file holds NETCASTING, with the ACTIONS list, the match data and the statistics, in
		// that order.
		Element el = document.createElement("NETCASTING");
		document.appendChild(el);
		Element element = saveActionList(game.getActions());
		el.appendChild(element);
		element = game.saveToXml(document);
		el.appendChild(element);
		element = game.saveStatisticsToXml(document);
		el.appendChild(element);
		// The default identity transform writes the whole shared document; an existing file is
		// overwritten and the writer is closed even if transforming fails.
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(fileName), "UTF8"));
		try {
			StreamResult result = new StreamResult(writer);
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
		} finally {
			writer.close();
		}
	}

	public void exportTeam(TTeam team, String fileName) throws IOException,
			TransformerException, TransformerConfigurationException {
		// remove all children prior to export
		for (int i = 0; i < document.getChildNodes().getLength(); i++) {
			document.removeChild(document.getChildNodes().item(i));
		}
		// The team element itself becomes the root, which importTeam expects.
		Element el = team.saveToXml(document);
		document.appendChild(el);
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(fileName), "UTF8"));
		try {
			StreamResult result = new StreamResult(writer);
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
		} finally {
			writer.close();
		}
	}

	/**
	 * Rebuilds actions from ACTION children, skipping other nodes and short names the factory does
	 * not know. position counts every recognised action, even ones that fail to load, and fills in
	 * a missing position. A missing quarter takes the last Quarter action's value, or 1 before
	 * any: after a Quarter action for 3, later actions get 3. Actions that throw while loading are
	 * printed and left out.
	 */
	public java.util.List<TAction> loadActionList(Element parent) {
		java.util.List<TAction> actions = new ArrayList<TAction>();
		int lastQuarter = 0;
		int position = 0;
		for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
			Node n = parent.getChildNodes().item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!((Element) n).getTagName().equals("ACTION"))
				continue;
			TAction a = TActionFactory.createAction(((Element) n)
					.getAttribute("ShortName"));
			if (a == null)
				continue;
			try {
				position++;
				a.loadFromXml((Element) n);
				if (a.getActionType() == TActionFactory.TActionType.Quarter) {
					lastQuarter = ((TQuarterAction) a).getQuarter();
				}
				if (a.getQuarter() == 0) {
					a.setQuarter(lastQuarter > 0 ? lastQuarter : 1);
				}
				if (a.getPosition() == 0) {
					a.setPosition(position);
				}
				actions.add(a);
			} catch (Exception e) {
				System.out.println(e);
				e.printStackTrace();
			}
		}
		return actions;
	}

	/**
	 * Reads only the GAME attributes into summary games. An unparsable Time becomes the current
	 * date, and a missing or non-numeric team ID becomes 0, since getAttribute returns an empty
	 * string for absent attributes.
	 */
	public java.util.List<TGame> loadGamesList(Element parent) {
		java.util.List<TGame> games = new ArrayList<TGame>();
		for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
			Node n = parent.getChildNodes().item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!((Element) n).getTagName().equals("GAME"))
				continue;
			Element el = (Element) n;
			TGame game = new TGame();
			game.setGameNumber(el.getAttribute("GameNumber"));
			try {
				game.setGameDate(Constants.DB_DATE_TIME_FORMAT.parse(el
						.getAttribute("Time")));
			} catch (ParseException e) {
				game.setGameDate(new Date());
			}
			game.setPlace(el.getAttribute("Place"));
			game.setField(el.getAttribute("Field"));
			game.setCompetition(el.getAttribute("Competition"));
			try {
				game.getTeam1().setId(
						Integer.parseInt(el.getAttribute("Team1_ID")));
			} catch (Exception e) {
				game.getTeam1().setId(0);
			}
			game.getTeam1().setName(el.getAttribute("Team1_Name"));
			try {
				game.getTeam2().setId(
						Integer.parseInt(el.getAttribute("Team2_ID")));
			} catch (Exception e) {
				game.getTeam2().setId(0);
			}
			game.getTeam2().setName(el.getAttribute("Team2_Name"));
			games.add(game);
		}
		return games;
	}

	public java.util.List<TTeam> loadTeamList(Element parent) {
		java.util.List<TTeam> teams = new ArrayList<TTeam>();
		for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
			Node n = parent.getChildNodes().item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!((Element) n).getTagName().equals("TEAM"))
				continue;
			Element el = (Element) n;
			TTeam team = new TTeam();
			team.loadFromXml(el, 1);
			teams.add(team);
		}
		return teams;
	}

	/**
	 * Tries the parser's own encoding detection first; if the retry also fails, that exception
	 * reaches the caller.
	 */
	public TGame importGame(String fileName) throws IOException,
			ParseException, ParserConfigurationException, SAXException {
		File xmlFile = new File(fileName);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = null;
		try {
			doc = builder.parse(xmlFile);
		} catch (Exception e) {
			InputSource is = new InputSource(new InputStreamReader(
					new FileInputStream(xmlFile), "Cp1252")); // fall back to Windows-1252 decoding
			doc = builder.parse(is);
		}
		return importGame(doc);
	}

	public TGame importGame(InputStream is) throws IOException, ParseException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(is);
		return importGame(doc);
	}

	/**
	 * The first child must be a NETCASTING element, or ParseException is thrown. MATCHINFO and
	 * ACTIONS may come in any order, and a later one replaces an earlier one. Returns null without
	 * MATCHINFO; actions are attached and their follow-up links resolved only when both are
	 * present.
	 */
	public TGame importGame(Document doc) throws ParseException {
		TGame game = null;
		java.util.List<TAction> actions = null;
		Element firstElement = (Element) doc.getFirstChild();
		if (firstElement != null
				&& "NETCASTING".equals(firstElement.getTagName())) {
			for (int i = 0; i < firstElement.getChildNodes().getLength(); i++) {
				Node n = firstElement.getChildNodes().item(i);
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if (((Element) n).getTagName().equals("MATCHINFO")) {
					game = new TGame();
					game.loadFromXml((Element) n);
				} else if (((Element) n).getTagName().equals("ACTIONS")) {
					actions = loadActionList((Element) n);
				}
			}
			if (game != null && actions != null) {
				game.setActions(actions);
				game.linkFollowUpActions();
			}
			return game;
		} else {
			throw new ParseException("Invalid file - root element not found", 0);
		}
	}

	/**
	 * Unlike importGame there is no Windows-1252 retry, and the root must be TEAM.
	 */
	public TTeam importTeam(String fileName) throws IOException,
			ParseException, ParserConfigurationException, SAXException {
		File xmlFile = new File(fileName);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(xmlFile);
		Element firstElement = (Element) doc.getFirstChild();
		if (firstElement != null && "TEAM".equals(firstElement.getTagName())) {
			TTeam team = new TTeam();
			team.loadFromXml(firstElement, 0);
			return team;
		} else {
			throw new ParseException("Invalid file - root element not found", 0);
		}
	}

	/**
	 * Serialises one node with a default identity transformer; TVQueue appends a newline and sends
	 * the text as one message.
	 */
	public String nodeToString(Node n) throws TransformerException {
		StringWriter sw = new StringWriter();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.transform(new DOMSource(n), new StreamResult(sw));
		return sw.toString();
	}

	/**
	 * Same text as nodeToString, encoded as UTF-8 bytes.
	 */
	public InputStream nodeToStream(Node n) throws TransformerException, UnsupportedEncodingException {
		return new ByteArrayInputStream(nodeToString(n).getBytes("UTF-8"));
	}

	/**
	 * The stream must support mark and reset, as the ByteArrayInputStream from TVQueue does, so a
	 * failed parse can rewind and retry as Windows-1252. Any parse failure is wrapped in
	 * FEException. An ERROR root becomes an FEException carrying its Message attribute; any other
	 * root is returned, and the caller decides whether it means success.
	 */
	public Element parseServerResponse(InputStream is) throws FEException {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			try {
				is.mark(Integer.MAX_VALUE);
				doc = builder.parse(is);
			} catch (Exception e) {
				is.reset();
				InputSource iss = new InputSource(new InputStreamReader(is, "Cp1252")); // fall back to Windows-1252 decoding
				doc = builder.parse(iss);
			}
		} catch (Exception e) {
			throw new FEException(e);
		}
		Element el = doc.getDocumentElement();
		if (el == null) 
			throw new FEException("Invalid server response");
		else if ("ERROR".equals(el.getTagName())) 
			throw new FEException(el.getAttribute("Message"));
		else
			return el;
	}

	/**
	 * Shared with callers that create elements; the export methods reuse and clear it.
	 */
	public Document getDocument() {
		return document;
	}

}

package de.dortaria.beans;

import de.dortaria.netcasting.Utils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Bean class which represents a team.
 *
 */
public class TTeam implements Serializable {

	/**
	 * ID.
	 */
	private int id;
	/**
	 * Name.
	 */
	private String name;
	/**
	 * Short name.
	 */
	private String shortName;
	/**
	 * Name of coach.
	 */
	private String coach;
	/**
	 * Names of assistant coaches.
	 */
	private String assistantCoaches;
	/**
	 * Logo.
	 */
	private String logo;
	/**
	 * Color of team.
	 */
	private String color;
	/**
	 * List of team players.
	 */
	private List<TPlayer> players = new Vector<TPlayer>();
	/**
	 * Statistics of actions assigned to the team rather than to a player.
	 */
	private TStatistics teamActions;
	/**
	 * Total team statistics.
	 */
	private TStatistics totalStatistics;
	/**
	 * Number of team fouls.
	 */
	private int teamFouls;
	/**
	 * Number of timeouts used.
	 */
	private int timeouts;

	/**
	 * Default class constructor.
	 */
	public TTeam() {
		// Both statistics objects exist from construction, so their getters return non-null until
		// a setter replaces them.
		totalStatistics = new TStatistics();
		teamActions = new TStatistics();
	}

	/**
	 * Counts players which are actually in the field (In playing 5) in this team.
	 *
	 * @return Number of players in the field.
	 */
	public int countPlayersInField() {
		int inFieldCount = 0;
		for (TPlayer pl : getPlayers()) {
			// Every player's statistics must hold an IN entry. A value of 1 counts as on the
			// field; anything else does not.
			if (pl.getStatistics().get("IN").intValue() == 1) {
				inFieldCount++;
			}
		}
		return inFieldCount;
	}

	/**
	 * Returns index of player, or -1 if no such player.
	 *
	 * @param playerNr Shirt number of player.
	 * @return Index of player on list.
	 */
	public int getPlayerIndex(int playerNr) {
		int index = -1;
		// The loop does not stop at a match, so with duplicate shirt numbers the last matching
		// index is returned.
		for (int i = 0; i < getPlayers().size(); i++) {
			if (getPlayers().get(i).getShirtNumber() == playerNr) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Compares the identity fields and the players by position, so the same players in another
	 * order compare unequal. Team actions, totals, fouls and timeouts are not compared. obj must
	 * be a non-null TTeam, and this team's name must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		TTeam t2 = (TTeam) obj;

		boolean ret = (id == t2.getId()) && name.equals(t2.getName())
				&& ((Utils.objectsEquals(shortName, t2.getShortName()))
				&& (Utils.objectsEquals(coach, t2.getCoach())))
				&& (Utils.objectsEquals(color, t2.getColor()))
				&& Utils.objectsEquals(logo, t2.getLogo())
				&& (players.size() == t2.getPlayers().size())
				&& (Utils.objectsEquals(assistantCoaches, t2.getAssistantCoaches()));

		if (ret) {
			// Sizes were checked above, so indexing the other list cannot run past its end.
			for (int i = 0; i < players.size(); i++) {
				ret = (ret && (players.get(i).equals(t2.getPlayers().get(i))));
			}
		}
		return ret;
	}

	/**
	 * Sorts players in their natural order.
	 */
	public void sortPlayers() {
		// Relies on the natural ordering of TPlayer.
		Collections.sort(players);
	}

	/**
	 * Load data about team from database result set.
	 *
	 * @param resultSet DB result set
	 * @throws java.sql.SQLException if something is wrong with database
	 */
	public void loadFromDB(ResultSet resultSet, String teamNr) throws SQLException {
		// Column names are built from teamNr: "2" reads team2_fna_id, team2_name and so on.
		setId(resultSet.getInt("team" + teamNr + "_fna_id"));
		setName(resultSet.getString("team" + teamNr + "_name"));
		setShortName(resultSet.getString("team" + teamNr + "_shortname"));
		setLogo(resultSet.getString("team" + teamNr + "_logo"));
		setCoach(resultSet.getString("team" + teamNr + "_coach"));
		setColor(resultSet.getString("team" + teamNr + "_color"));
		setAssistantCoaches(resultSet.getString("team" + teamNr + "_ass_coaches"));
	}

	/**
	 * Save team data to database.
	 *
	 * @param statement SQL statement
	 * @param index Index of data in statement parameters
	 * @throws java.sql.SQLException if something is wrong with database
	 */
	public void saveToDB(PreparedStatement statement, int index) throws SQLException {
        // Fills seven consecutive parameters starting at index, so with index 5 it fills
        // parameters 5 to 11. The order is id, name, short name, color, coach, logo, assistant
        // coaches. This differs from the column order read in loadFromDB, so the SQL must follow
        // this one.
        statement.setInt(index, getId());
        statement.setString(index + 1, getName());
        statement.setString(index + 2, getShortName());
        statement.setString(index + 3, getColor());
        statement.setString(index + 4, getCoach());
        statement.setString(index + 5, getLogo());
        statement.setString(index + 6, getAssistantCoaches());
	}

	/**
	 * Create XML representation of team data.
	 *
	 * @param doc XML document
	 * @return XML node
	 */
	public Element saveToXml(Document doc) {
		Element node = doc.createElement("TEAM");

		node.setAttribute("ID", String.valueOf(getId()));
		node.setAttribute("Name", getName());

		// Coach, logo and short name are written when non-null, even if empty. Color and assistant
		// coaches are also left out when empty.
		if (coach != null) {
			node.setAttribute("Coach", getCoach());
		}
		if (logo != null) {
			node.setAttribute("Logo", getLogo());
		}
		if (shortName != null) {
			node.setAttribute("Shortname", getShortName());
		}
		if (color != null && !"".equals(color)) {
			node.setAttribute("Color", getColor());
		}
		if (assistantCoaches != null && !"".equals(assistantCoaches)) {
			node.setAttribute("AssistantCoaches", getAssistantCoaches());
		}

		for (TPlayer pl : players) {
			node.appendChild(pl.saveToXml(doc));
		}

		return node;
	}

	/**
	 * Create XML node with team statistics.
	 *
	 * @param doc XML document
	 * @return XML node
	 */
	public Element saveStatisticsToXml(Document doc) {
		Element node = doc.createElement("TEAM");

		node.setAttribute("ID", String.valueOf(getId()));

		for (TPlayer pl : getPlayers()) {
			Element nd2 = pl.getStatistics().saveToXml(doc);

			nd2.setAttribute("ID", String.valueOf(pl.getId()));
			nd2.setAttribute("Number", String.valueOf(pl.getShirtNumber()));
			nd2.setAttribute("Firstname", pl.getName());
			nd2.setAttribute("Lastname", pl.getSurname());
			node.appendChild(nd2);
		}

		// Team actions are appended last as a row with an empty ID and Number 0, which is how
		// readers tell it apart from a player.
		Element nd2 = getTeamActions().saveToXml(doc);
		nd2.setAttribute("ID", "");
		nd2.setAttribute("Number", "0");
		node.appendChild(nd2);

		return node;
	}

	/**
	 * Loads data about team from XML representation.
	 *
	 * @param nd XML node with data
	 * @param team Team number
	 */
	public void loadFromXml(Element nd, int team) {
		// read data about team
		id = Utils.tryParseInt(nd.getAttribute("ID"), 0);
		// Name is always overwritten, and by DOM rules a missing attribute reads as an empty
		// string. The optional attributes below are set only when present, so absent ones keep
		// their previous values.
		name = nd.getAttribute("Name");

		if (nd.hasAttribute("Coach")) {
			coach = nd.getAttribute("Coach");
		}
		if (nd.hasAttribute("Logo")) {
			logo = nd.getAttribute("Logo");
		}
		if (nd.hasAttribute("Shortname")) {
			shortName = nd.getAttribute("Shortname");
		}
		if (nd.hasAttribute("Color")) {
			setColor(nd.getAttribute("Color"));
		}
		if (nd.hasAttribute("AssistantCoaches")) {
			setAssistantCoaches(nd.getAttribute("AssistantCoaches"));
		}

		// load all players of this team
		players.clear();
		// Every element child becomes a player whatever its tag, while text and other nodes are
		// skipped. The list was cleared first, so a reload does not append to old players.
		for (int i = 0; i < nd.getChildNodes().getLength(); i++) {
			Node nd2 = nd.getChildNodes().item(i);
			if (nd2.getNodeType() == Node.ELEMENT_NODE) {
				TPlayer pl = new TPlayer();
				// The team number is set before the player's own data is loaded.
				pl.setTeam(team);
				pl.loadFromXml((Element) nd2);
				players.add(pl);
			}
		}
	}

	/**
	 * Get ID.
	 *
	 * @return ID.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set team ID.
	 *
	 * @param id A new ID.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Get name of team.
	 *
	 * @return team name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name of team.
	 *
	 * @param name team name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get short name of team.
	 *
	 * @return Short name.
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * Set short name of team.
	 *
	 * @param shortName Short name.
	 */
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Get team coach name.
	 *
	 * @return Name of team coach.
	 */
	public String getCoach() {
		return coach;
	}

	/**
	 * Set names of team coach.
	 *
	 * @param coach Name of team coach.
	 */
	public void setCoach(String coach) {
		this.coach = coach;
	}

	/**
	 * Get team logo.
	 *
	 * @return Team logo.
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * Set team logo.
	 *
	 * @param logo Team logo.
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Get team color.
	 *
	 * @return Team color.
	 */
	public String getColor() {
		return color;
	}

	/**
	 * Set team color.
	 *
	 * @param color Team color.
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Get team players list.
	 *
	 * @return Team players list.
	 */
	public List<TPlayer> getPlayers() {
		return players;
	}

	/**
	 * Get team actions data.
	 *
	 * @return Team actions data.
	 */
	public TStatistics getTeamActions() {
		return teamActions;
	}

	/**
	 * Set team actions data.
	 *
	 * @param teamActions Team actions data.
	 */
	public void setTeamActions(TStatistics teamActions) {
		this.teamActions = teamActions;
	}

	/**
	 * Get total team statistics data.
	 *
	 * @return Total team statistics data.
	 */
	public TStatistics getTotalStatistics() {
		return totalStatistics;
	}

	/**
	 * Set total team statistics data.
	 *
	 * @param totalStatistics Total team statistics data.
	 */
	public void setTotalStatistics(TStatistics totalStatistics) {
		this.totalStatistics = totalStatistics;
	}

	/**
	 * Get number of team fouls.
	 *
	 * @return Number of team fouls.
	 */
	public int getTeamFouls() {
		return teamFouls;
	}

	/**
	 * Set team fouls.
	 *
	 * @param teamFouls Number of fouls.
	 */
	public void setTeamFouls(int teamFouls) {
		this.teamFouls = teamFouls;
	}

	/**
	 * Get number of used timeouts.
	 *
	 * @return Number of used timeouts.
	 */
	public int getTimeouts() {
		return timeouts;
	}

	/**
	 * Set number of used timeouts.
	 *
	 * @param timeouts Number of used timeouts.
	 */
	public void setTimeouts(int timeouts) {
		this.timeouts = timeouts;
	}

	/**
	 * Get assistant coaches names.
	 *
	 * @return String with assistant coaches names.
	 */
	public String getAssistantCoaches() {
		return assistantCoaches;
	}

	/**
	 * Set assistant coaches names.
	 *
	 * @param assistantCoaches String with names of assistant coaches.
	 */
	public void setAssistantCoaches(String assistantCoaches) {
		this.assistantCoaches = assistantCoaches;
	}
}

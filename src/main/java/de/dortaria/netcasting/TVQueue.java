/*
 * Streams game actions to a TV graphics server from a background thread. Callers append actions
 * with add, and run connects to host:port. It sends each action not yet acknowledged as one UTF-8
 * XML line, with foul and time-out PARAM elements added, and needs a reply whose root element is
 * OK before it moves on. Any failure is logged, and after a pause a fresh connection resends from
 * the last fully acknowledged position.
 */
package de.dortaria.netcasting;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TTeam;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class TVQueue extends Thread {
	private TGame game;
	private XMLManager xmlManager;
	/**
	 * Only grows in the shown code; guarded by this object's lock, which add and the copy step in
	 * run share.
	 */
	private java.util.List<TAction> pendingActions = new ArrayList<TAction>();
	private boolean stopped;
	/**
	 * Number of actions the server has acknowledged; only run reads or writes it, as a start index
	 * into pendingActions.
	 */
	private int currentIndex;
	private String host;
	private int port;

	public TVQueue(TGame game, XMLManager xmlManager, String host, int port) {
		super("TVQueue");
		this.game = game;
		this.xmlManager = xmlManager;
		this.stopped = false;
		this.currentIndex = 0;
		this.host = host;
		this.port = port;
	}

	public void add(TAction action) {
		synchronized (this) {
			pendingActions.add(action);
		}
	}

	/**
	 * Replaces the game whose fouls and time-outs are sent, after the game object was reloaded.
	 */
	public void setGame(TGame game) {
		this.game = game;
	}

	/**
	 * Both loops in run check this flag, so the thread ends after the current batch or sleep;
	 * nothing resets it.
	 */
	public void stopQueue() {
		this.stopped = true;
	}
	
	/**
	 * Reads the live game when the action is sent, not when it was queued. Timeout adds Remaining:
	 * quarter 3 of 4 with one time-out used gives 3 - 1 = 2, floored at 0. Foul adds TeamFouls
	 * capped at 5, so 7 fouls send 5. Edit and Delete send both teams' values, other types get no
	 * PARAM, and any team number other than 1 picks team 2.
	 */
	private void addAdditionalAttributes(TAction a, Element el) {
		TTeam team = (a.getTeam() == 1 ? game.getTeam1() : game.getTeam2());
		if (a.getActionType() == TActionFactory.TActionType.Timeout) {
			Element temp = xmlManager.getDocument().createElement("PARAM");
			temp.setAttribute("Name", "Remaining");
			temp.setAttribute("Data", String.valueOf(Math.max(0, Utils.possibleTimeouts(game.getCurrentQuarter()) - team.getTimeouts())));
			el.appendChild(temp);
		} else if (a.getActionType() == TActionFactory.TActionType.Foul) {
			Element temp = xmlManager.getDocument().createElement("PARAM");
			temp.setAttribute("Name", "TeamFouls");
			temp.setAttribute("Data", String.valueOf(Math.min(team.getTeamFouls(), 5)));
			el.appendChild(temp);
		} else if (a.getActionType() == TActionFactory.TActionType.Edit || a.getActionType() == TActionFactory.TActionType.Delete) {
			Element temp = xmlManager.getDocument().createElement("PARAM");
			temp.setAttribute("Name", "Team1Fouls");
			temp.setAttribute("Data", String.valueOf(Math.min(game.getTeam1().getTeamFouls(), 5)));
			el.appendChild(temp);
			temp = xmlManager.getDocument().createElement("PARAM");
			temp.setAttribute("Name", "Team2Fouls");
			temp.setAttribute("Data", String.valueOf(Math.min(game.getTeam2().getTeamFouls(), 5)));
			el.appendChild(temp);
			temp = xmlManager.getDocument().createElement("PARAM");
			temp.setAttribute("Name", "RemainingTimeoutsTeam1");
			temp.setAttribute("Data", String.valueOf(Math.max(0, Utils.possibleTimeouts(game.getCurrentQuarter()) - game.getTeam1().getTimeouts())));
			el.appendChild(temp);
			temp = xmlManager.getDocument().createElement("PARAM");
			temp.setAttribute("Name", "RemainingTimeoutsTeam2");
			temp.setAttribute("Data", String.valueOf(Math.max(0, Utils.possibleTimeouts(game.getCurrentQuarter()) - game.getTeam2().getTimeouts())));
			el.appendChild(temp);
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			Socket clientSock = null;
			try {
				clientSock = new Socket(host, port);
				// Bounds the wait in readLine to 15 seconds; a timeout throws, which drops this
				// connection and reconnects.
				clientSock.setSoTimeout(15000);
				DataOutputStream outToServer = new DataOutputStream(clientSock
						.getOutputStream());
				BufferedReader inFromServer = new BufferedReader(
						new InputStreamReader(clientSock.getInputStream()));
				while (!stopped) {
					int showIndex = 0;
					java.util.List<TAction> actions = new ArrayList<TAction>();
					// Copies the unsent slice under the lock so add is not blocked while actions
					// go over the network.
					synchronized (this) {
						showIndex = pendingActions.size();
						actions.addAll(pendingActions.subList(currentIndex,
								showIndex));
					}
					if (currentIndex < showIndex) {
						for (TAction a : actions) {
							Element el = a.saveToXml(xmlManager.getDocument());
							addAdditionalAttributes(a, el);
							outToServer.write((xmlManager.nodeToString(el) + '\n').getBytes("UTF-8"));
							// If the server closes the connection, readLine returns null and the
							// next line throws, which also forces a reconnect.
							String s = inFromServer.readLine();
							el = xmlManager.parseServerResponse(new ByteArrayInputStream(s.getBytes()));
							if (!"OK".equals(el.getTagName())) {
								throw new FEException("Invalid response from TV graphics server");
							}
						}
						// Advances only once the whole batch is acknowledged, so a failure partway
						// resends the entire batch, including actions already answered with OK.
						currentIndex = showIndex;
					} else {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							// do nothing
						}
					}
				}
			} catch (Exception e) {
				// Waits 1.5 seconds before the outer loop opens a new connection, unless stop was
				// requested.
				new ErrorHandler(e).log();
				try {
					sleep(1500);
				} catch (InterruptedException e1) {
					// do nothing
				}
			} finally {
				try {
					clientSock.close();
				} catch (Exception e) {
					// do nothing
				}
			}
		}

	}
}

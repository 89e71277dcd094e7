/*
 * Signals a reload as a RELOAD XML element whose two attributes are 1 or 0 for changed match info
 * and TV names; its null action type matches no factory constant.
 */
package de.dortaria.actions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TNotificationAction extends TAction {

	private boolean matchInfoChanges;
	private boolean tvSettingsChanges;

	public TNotificationAction(boolean matchinfo, boolean tvsettings) {
		super();
		this.matchInfoChanges = matchinfo;
		this.tvSettingsChanges = tvsettings;

	}

	@Override
	public TActionFactory.TActionType getActionType() {
		return null;
	}

	@Override
	public Element saveToXml(Document doc) {
		Element el = doc.createElement("RELOAD");

		el.setAttribute("Matchinfo", matchInfoChanges ? "1" : "0");
		el.setAttribute("TVNames", tvSettingsChanges ? "1" : "0");

		return el;
	}

}

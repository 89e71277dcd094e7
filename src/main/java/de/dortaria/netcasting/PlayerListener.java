/*
 * Callback contract receiving a selected player, plus an argument-less execute.
 */
package de.dortaria.netcasting;

import de.dortaria.beans.TPlayer;

public interface PlayerListener
{
	public void onPlayerSelected(TPlayer selectedPlayer);
	public void execute();
}

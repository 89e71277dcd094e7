/*
 * Callback contract with an action-receiving onSuccess and an argument-less execute.
 */
package de.dortaria.netcasting;

import de.dortaria.actions.TAction;

public interface ParameterListener
{
	public void onSuccess(TAction action);
	public void execute();
}

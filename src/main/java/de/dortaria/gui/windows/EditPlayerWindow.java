/*
 * Dialog that creates or edits one TPlayer of a team. With a null player, confirming builds a new
 * TPlayer that the caller reads through getPlayer; otherwise the given player is changed in place.
 * loadData reads editable to lock the name fields, so setEditable has to be called before the form
 * is loaded.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TGame;
import de.dortaria.beans.TGame.TGameStatus;
import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TPosition;
import de.dortaria.beans.TTeam;
import de.dortaria.gui.uidefinitions.EditPlayerWindowUI;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class EditPlayerWindow extends EditPlayerWindowUI {

	private TTeam team;

	private TPlayer player;
	
	private TGame game;
	
	private boolean editable;

	public EditPlayerWindow(Shell parent, ResourceBundle resources, TGame game, TTeam team, TPlayer player) {
		super(parent, resources);
		this.game = game;
		this.team = team;
		this.player = player;
		// By default names can be edited only in local or unofficial games; callers with extra
		// rights override this through setEditable.
		this.editable = game.getStatus() == TGameStatus.Local || !game.isOfficial();
	}

	@Override
	public void loadData() throws Exception {
		if (player != null) {
			firstNameText.setText(player.getName() == null ? "" : player
					.getName());
			lastNameText.setText(player.getSurname() == null ? "" : player
					.getSurname());
			shirtNumberText.setText(player.getShirtNumber() > 0 ? String
					.valueOf(player.getShirtNumber()) : "");
			heightText.setText(player.getHeight() > 0 ? String.format("%.2f", player
					.getHeight()) : "");
			if (player.getBirthDate() != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(player.getBirthDate());
				birthDate.setYear(cal.get(Calendar.YEAR));
				birthDate.setMonth(cal.get(Calendar.MONTH));
				birthDate.setDay(cal.get(Calendar.DAY_OF_MONTH));
			} else {
				// Year 1900 is the "no birth date" marker, and saveData stores null unless the
				// year is above 1900.
				birthDate.setYear(1900);
				birthDate.setMonth(Calendar.JANUARY);
				birthDate.setDay(1);
			}
			currentClubText.setText(player.getClub() == null ? "" : player.getClub());
			// Position is shown by its index in TPosition's keys, with 0 when unset; saveData maps
			// the index back through the same key order.
			positionCombo.select(player.getPosition() != null ? TPosition
					.keyIndex(player.getPosition()) : 0);
		} else {
			birthDate.setYear(1900);
			birthDate.setMonth(Calendar.JANUARY);
			birthDate.setDay(1);
			positionCombo.select(0);
		}		
		// When not editable only the names are locked; the shirt number, height, birth date, club
		// and position can still be changed.
		if(!editable){
			firstNameText.setEditable(false);
			lastNameText.setEditable(false);
			shirtNumberText.setFocus();
		}
	}

	@Override
	protected void onOK() {
		if(validate()){
			saveData();
			dialogResult = true;
			shell.dispose();
		}
	}
	
	/**
	 * Checks run in order, keeping the first message: names, then shirt number (must parse, lie in
	 * min_shirt_number..max_shirt_number, and stay unchanged for a player with statistics), then
	 * height, then shirt number uniqueness.
	 */
	private boolean validate(){
		String message = null;
		int shirtNumber = 0;
		if(firstNameText.getText().trim().length() == 0){
			message = resources.getString("Edit.ReqFirstName");
			firstNameText.setFocus();
		}else if(lastNameText.getText().trim().length() == 0){
			message = resources.getString("Edit.ReqLastName");
			lastNameText.setFocus();
		}
		if(message == null){
			try{
				shirtNumber = Integer.parseInt(shirtNumberText.getText());
			}catch(Exception e){
				message = resources.getString("Edit.InvalidShirtNo");
				shirtNumberText.setFocus();
			}
			if(message == null 
					&& shirtNumber < conf.getInt("min_shirt_number") 
					|| shirtNumber > conf.getInt("max_shirt_number")){
				message = String.format(resources.getString("Edit.WrongShirtNo"),
						conf.getInt("min_shirt_number"), conf.getInt("max_shirt_number"));
				shirtNumberText.setFocus();
			}else if(message == null && player != null && shirtNumber != player.getShirtNumber()
					&& !player.getStatistics().isEmpty()){
				message = resources.getString("Edit.CannotChange");
			}
		}
		if(message == null && heightText.getText().trim().length() > 0){
			try{
				// Height is parsed with a default-locale DecimalFormat only to test it; saveData
				// parses it again to store it.
				new DecimalFormat().parse(heightText.getText()).doubleValue();
			}catch(Exception e){
				message = resources.getString("Edit.InvalidHeight");
				heightText.setFocus();
			}
		} 
		if(message == null){
			// Players are compared by identity, so the player being edited is skipped. A new
			// player, still null here, is compared with every team member.
			for(TPlayer p : team.getPlayers()){
				if(p != player && p.getShirtNumber() == shirtNumber){
					message = resources.getString("Edit.RepeatShirtNo");
					shirtNumberText.setFocus();
				}
			}
		}
		if(message != null){
			messageBox(message, SWT.ICON_ERROR);
			return false;
		}
		return true;
	}
	
	private void saveData(){
		// A new TPlayer is created only here, so getPlayer returns null if the dialog was never
		// confirmed in create mode.
		if(player == null) player = new TPlayer();
		player.setName(firstNameText.getText());
		player.setSurname(lastNameText.getText());
		player.setShirtNumber(Integer.parseInt(shirtNumberText.getText()));
		if(heightText.getText().trim().length() > 0){
			try{
				player.setHeight(new DecimalFormat().parse(heightText.getText()).doubleValue());
			}catch(Exception e){
				player.setHeight(0);
			}
		}else{
			player.setHeight(0);
		}
		if(birthDate.getYear() > 1900){
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, birthDate.getYear());
			cal.set(Calendar.MONTH, birthDate.getMonth());
			cal.set(Calendar.DAY_OF_MONTH, birthDate.getDay());
			// The time of day is cleared so that only the calendar date is stored.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			player.setBirthDate(cal.getTime());
		}else{
			player.setBirthDate((Date)null);
		}
		// An empty position key means no position and is stored as null.
		String pos = (String)TPosition.getKeys().toArray()[positionCombo.getSelectionIndex()];
		if(!"".equals(pos)){
			player.setPosition(pos);
		}else{
			player.setPosition(null);
		}
		if(!"".equals(currentClubText.getText())){
			player.setClub(currentClubText.getText());
		}else{
			player.setClub(null);
		}
	}

	public TPlayer getPlayer() {
		return player;
	}

	public void setPlayer(TPlayer player) {
		this.player = player;
	}
	
	public void setEditable(boolean editable){
		this.editable = editable;
	}
}

/*
 * Builds a compact modal tool window with one button per player of a team, followed by a Cancel
 * button. Only players whose "IN" statistic matches playersInField are listed. Each player button
 * carries its TPlayer as data and is drawn by a PlayerButtonPainter in the team colour. Clicking a
 * player button passes it to onPlayerSelected, an empty hook for a subclass. The Color built in
 * the constructor is owned by this window and released in dispose.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.beans.TPlayer;
import de.dortaria.beans.TTeam;
import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.SWTUtils;
import de.dortaria.gui.components.PlayerButtonPainter;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public abstract class ChoosePlayerWindowUI extends GenericWindow {

	protected TTeam team;
	protected boolean playersInField;
	/**
	 * Remains null when the team's colour string yields no RGB; the painters then receive null.
	 */
	Color color;

	public ChoosePlayerWindowUI(Shell parentShell, ResourceBundle resources, TTeam team, boolean playersInField) {
		super(parentShell, resources);
		shell = new Shell(parentShell, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.TOOL | SWT.APPLICATION_MODAL);
		shell.setText(resources.getString("Main.ChoosePlayer"));
		this.team = team;
		this.playersInField = playersInField;
		
		// A native SWT Color is created only for a parsed RGB, and dispose must free it.
		RGB rgb = SWTUtils.stringToSwtColor(team.getColor());
		if (rgb!=null) {
			this.color = new Color(getDisplay(), rgb);
		}
	}

	public void initGUI() {
		RowLayout layout=new RowLayout();
		// A single vertical column with no wrapping; pack is off so each button takes the size
		// from its RowData, and justify spreads the buttons over the shell.
		layout.wrap=false;
	    layout.pack=false;
	    layout.justify=true;
	    layout.type=SWT.VERTICAL;
	    layout.spacing = 1;
		shell.setLayout(layout);

	    for(TPlayer p:team.getPlayers()) {
			// A player counts as "in" when the IN statistic equals 1. With playersInField true
			// only those players are listed; with false every player whose value differs from 1 is
			// listed.
			if ((p.getStatistics().get("IN").intValue()==1)==playersInField) {
	    		Button b = new Button(shell,SWT.PUSH);
		    	b.setData(p);
				RowData rd=new RowData();
				// The width is 10 px less than the shell's minimum width, the same as the Cancel
				// button at 436.
				rd.width = shell.getMinimumSize().x - 10;
				rd.height=30;
		    	b.setLayoutData(rd);
		    	
				// Players of team 1 are drawn left-aligned; any other team value gives right
				// alignment.
				int alignment = p.getTeam()==1 ? SWT.LEFT : SWT.RIGHT;
				b.addPaintListener(new PlayerButtonPainter(alignment,color,this));
				b.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// e.widget is the clicked button, whose data holds the TPlayer, so the
						// hook can find the player.
						onPlayerSelected((Button)e.widget);
					}
				});
			}
	    }
	    
	    // Cancel button
	    Button b = new Button(shell,SWT.PUSH);
		b.setText(resources.getString("CancelButton"));
		b.setImage(loadImage("cancel","cancel.png"));
		RowData rd=new RowData();
		rd.width = shell.getMinimumSize().x - 10;
		rd.height=30;
    	b.setLayoutData(rd);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
	}
	
	protected void onPlayerSelected(Button button) {
	}

	@Override
	public void dispose() {
		// SWT does not free a Color when its widgets go, so it is released here after the window
		// itself is disposed.
		super.dispose();
		if(color!=null) {
			color.dispose();
		}
	}

	@Override
	public boolean open() {
		return super.open(new Point(310, 310), null, true, null);
	}
	
}

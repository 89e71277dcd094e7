/*
 * Builds an SWT filter panel for a game's recorded actions and applies its settings to a list of
 * them. The constructor lays out the widgets. loadData then fills the event tree, player table and
 * quarter combo from a TGame. filter reads the current widget states to keep the matching actions.
 * The event tree, team radios, player table and quarter/time pickers are the shared state that
 * filter checks, in that order, and each can drop an action. A registered FilterListener is told
 * to refilter when the apply button or a team radio is pressed; the all/none buttons, tree clicks
 * and time pickers only change widget state.
 */
package de.dortaria.gui.components;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.actions.TActionFactory.TActionType;
import de.dortaria.actions.TFoulAction;
import de.dortaria.actions.TFoulAction.TFoulKind;
import de.dortaria.actions.TFoulAction.TFoulType;
import de.dortaria.actions.TFreeThrowAction;
import de.dortaria.actions.TFreeThrowAction.TFreeThrowMade;
import de.dortaria.actions.TReboundAction;
import de.dortaria.actions.TReboundAction.TReboundType;
import de.dortaria.actions.TShotAction;
import de.dortaria.actions.TShotAction.TShotMade;
import de.dortaria.actions.TShotAction.TShotType;
import de.dortaria.actions.TSubstitutionAction;
import de.dortaria.actions.TTurnoverAction;
import de.dortaria.actions.TTurnoverAction.TTurnoverType;
import de.dortaria.beans.TConfiguration;
import de.dortaria.beans.TGame;
import de.dortaria.beans.TPlayer;
import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Keeps every widget as a field so filter can read it long after layout. All of them exist once
 * the constructor returns, which loadData and filter both rely on.
 */
public class FilterElement {

    /**
     * Supplies the shell, localized strings, fonts and images that initGUI and loadData draw on.
     */
    private GenericWindow window;

    /**
     * Pixel gap between stacked sections and between controls and the group border. Half of it
     * separates a caption from the control it labels.
     */
    private static final int MARGIN = 8;

    
    
    /**
     * Only one listener is held at a time; while it is null, requests to refilter are ignored.
     */
    protected FilterListener listener;

    
	/**
	 * Root of the panel; every widget below is created inside it and positioned with FormLayout
	 * attachments.
	 */
	protected Group filterGroup;
	
	/**
	 * boldFont styles the rule captions that head each filter section.
	 */
	protected Font linkFont, boldFont;
	
	/**
	 * Check-box table with one row per player of both teams; each row's data is its TPlayer, and
	 * the checked rows form the player filter.
	 */
	protected Table playersTable;
	/**
	 * Up to three levels: action type, then either leaves or attribute groups, then leaves. filter
	 * relies on this exact depth for each action type.
	 */
	protected Tree eventsTree;
    /**
     * Index 0 means all quarters and index n means quarter n, because loadData adds the entries in
     * that order.
     */
    protected Combo quarterCombo;
    /**
     * Game-clock bounds kept as hours, minutes and seconds; filter consults them only while the
     * combo is at index 0.
     */
    protected DateTime fromTime;
    protected DateTime toTime;
    /**
     * One radio group. Button 0 keeps both teams and is selected by default; buttons 1 and 2 keep
     * only actions whose team number matches.
     */
    protected Button teamRadio0Button;
    protected Button teamRadio1Button;
    protected Button teamRadio2Button;

    
	public FilterElement (Composite parent, int style, GenericWindow window) {

	    this.window = window;
	    
        // Both fonts must exist before initGUI, because the rule labels built there take boldFont.
        // The bold font reuses the name of the display's first system font data, at size 8.
        boldFont  = window.loadFont("bold", new FontData(window.getDisplay().getSystemFont().getFontData()[0].getName(), 8, SWT.BOLD));
        linkFont  = window.loadFont("link", new FontData("Arial", 8, SWT.BOLD));
        
		// Builds the empty widgets only; players, events and quarters arrive later through
		// loadData.
		initGUI();
	
	}
	
	
	/**
	 * Lays the panel out bottom-up. The apply button sits on the group's bottom edge, and each
	 * following section attaches its bottom just above the previous control. The events section
	 * alone is anchored to the top, and its tree stretches down to the team caption.
	 */
	private void initGUI() {
		
        // Filter
		
		filterGroup = new Group(window.getShell(), SWT.NONE);
		filterGroup.setText(window.getResources().getString("History.Filter"));
		filterGroup.setLayout(new FormLayout());
		
		// Spans the full group width at a fixed 40 px height on the bottom edge; everything below
		// the events section is stacked on top of it.
		Button applyFilter = new Button(filterGroup, SWT.PUSH);
		FormData applyFilterLayoutData = new FormData();
		applyFilterLayoutData.left = new FormAttachment(0);
		applyFilterLayoutData.right = new FormAttachment(100);
		applyFilterLayoutData.bottom = new FormAttachment(100);
		applyFilterLayoutData.height = 40;
		applyFilter.setLayoutData(applyFilterLayoutData);
		applyFilter.setText(window.getResources().getString("History.ApplyFilter"));
		applyFilter.setImage(window.loadImage("apply", "tick.png"));
		
		// Changes in the tree, player table and time pickers only take effect when this button is
		// pressed.
		applyFilter.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent se) {
				doFilter();
			}
			
		});
		
		// Times
		
        Composite fromToComposite = new Composite(filterGroup, SWT.NONE);
        // fill gives the labels and pickers in the row the same height, so the captions line up
        // with the time fields.
        RowLayout fromToCompositeLayout = new RowLayout();
        fromToCompositeLayout.fill = true;
        fromToComposite.setLayout(fromToCompositeLayout);
        FormData fromToCompositeLayoutData = new FormData();
        // The time row sits MARGIN pixels above the apply button with a fixed height of 25 px.
        fromToCompositeLayoutData.bottom = new FormAttachment(applyFilter, -MARGIN);
        fromToCompositeLayoutData.left = new FormAttachment(0, MARGIN);
        fromToCompositeLayoutData.right = new FormAttachment(100, -MARGIN);
        fromToCompositeLayoutData.height = 25;
        fromToComposite.setLayoutData(fromToCompositeLayoutData);

        Label fromLabel = new Label(fromToComposite, SWT.NONE);
        fromLabel.setText(window.getResources().getString("History.From"));
        
        fromTime = new DateTime(fromToComposite, SWT.TIME | SWT.LONG | SWT.BORDER);
        
        // Editing a picker by hand sets the combo back to index 0. filter only checks the time
        // range in the all-quarters mode, so without this reset a hand-set range would be ignored
        // while a quarter is chosen.
        fromTime.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent event) {
        		// quarterCombo is created further down, but this listener only runs after initGUI
        		// has finished, so the field is set by then.
        		quarterCombo.select(0);
        	}
        	
        });
        
        Label toLabel = new Label(fromToComposite, SWT.NONE);
        toLabel.setText(window.getResources().getString("History.To"));
        
        toTime = new DateTime(fromToComposite, SWT.TIME | SWT.LONG | SWT.BORDER);
        
        toTime.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent event) {
        		quarterCombo.select(0);
        	}
        	
        });
        
        // Read-only, so the user can pick only entries added by loadData. Its entries and
        // selection listener come from loadData, because the number of quarters depends on the
        // game.
        quarterCombo = new Combo(filterGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        FormData quarterComboLayoutData = new FormData();
        quarterComboLayoutData.bottom = new FormAttachment(fromToComposite, -MARGIN / 2);
        quarterComboLayoutData.left = new FormAttachment(0, MARGIN);
        quarterComboLayoutData.right = new FormAttachment(100, -MARGIN);
        quarterCombo.setLayoutData(quarterComboLayoutData);
        
        Label filterTimeLabel = new Label(filterGroup, SWT.NONE);
        filterTimeLabel.setText(window.getResources().getString("History.FilterTime"));
        FormData filterTimeLabelLayoutData = new FormData();
        filterTimeLabelLayoutData.bottom = new FormAttachment(quarterCombo, -MARGIN / 2);
        filterTimeLabelLayoutData.left = new FormAttachment(0, MARGIN);
        filterTimeLabelLayoutData.right = new FormAttachment(100, -MARGIN);
        filterTimeLabel.setLayoutData(filterTimeLabelLayoutData);
        
        // Each section is headed by a bold rule caption with resource keys FT1 to FT4; this one
        // sits above the time caption.
        Label filterTimeRule = new Label(filterGroup, SWT.NONE);
        filterTimeRule.setText(window.getResources().getString("History.FT4"));
        filterTimeRule.setFont(boldFont);
        FormData filterTimeRuleLayoutData = new FormData();
        filterTimeRuleLayoutData.bottom = new FormAttachment(filterTimeLabel, -MARGIN / 2);
        filterTimeRuleLayoutData.left = new FormAttachment(0, MARGIN);
        filterTimeRuleLayoutData.right = new FormAttachment(100, -MARGIN);
        filterTimeRule.setLayoutData(filterTimeRuleLayoutData);
        
        // Players
        
        playersTable = new Table(filterGroup, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        FormData playersTableLayoutData = new FormData();
        // The table stands MARGIN pixels above the time rule caption with a fixed height of 120
        // px.
        playersTableLayoutData.bottom = new FormAttachment(filterTimeRule, -MARGIN);
        playersTableLayoutData.left = new FormAttachment(0, MARGIN);
        playersTableLayoutData.right = new FormAttachment(100, -MARGIN);
        playersTableLayoutData.height = 120;
        playersTable.setLayoutData(playersTableLayoutData);
        final TableColumn playersColumn = new TableColumn(playersTable, SWT.NONE);
        // Keeps the single column as wide as the table's client area whenever the table is
        // resized, so the player text uses the full width.
        playersTable.addControlListener(new ControlAdapter() {
        	
			@Override
			public void controlResized(ControlEvent e) {
				playersColumn.setWidth(playersTable.getClientArea().width);
			}
			
        });
        
        // The two icon buttons share a 50 px strip at the right edge above the table: this one
        // spans from 58 to 33 px from the right, and the none button from 33 px to MARGIN. That is
        // why the captions beside them stop at 58 px from the right.
        Button allPlayers = new Button(filterGroup, SWT.PUSH);
        allPlayers.setImage(window.loadImage("all", "select_all.png"));
        FormData allPlayersLayoutData = new FormData();
        allPlayersLayoutData.bottom = new FormAttachment(playersTable, -2);
        allPlayersLayoutData.left = new FormAttachment(100, -58);
        allPlayersLayoutData.right = new FormAttachment(100, -33);
        allPlayersLayoutData.height = 25;
        allPlayers.setLayoutData(allPlayersLayoutData);
        
        allPlayers.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent se) {
        		
        		// Only the check marks change; filter sees the new state on the next apply.
        		TableItem[] items = playersTable.getItems();
				for (TableItem item : items) {
					
					item.setChecked(true);
					
				}
        		
        	}
        	
        });
        
        Button nonePlayers = new Button(filterGroup, SWT.PUSH);
        nonePlayers.setImage(window.loadImage("none", "select_none.png"));
        FormData nonePlayersLayoutData = new FormData();
        nonePlayersLayoutData.bottom = new FormAttachment(playersTable, -2);
        nonePlayersLayoutData.left = new FormAttachment(100, -33);
        nonePlayersLayoutData.right = new FormAttachment(100, -MARGIN);
        nonePlayersLayoutData.height = 25;
        nonePlayers.setLayoutData(nonePlayersLayoutData);
        
        nonePlayers.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent se) {
        		
        		// Leaves every player row unchecked, so the next filter run drops every action
        		// because no player key matches.
        		TableItem[] items = playersTable.getItems();
				for (TableItem item : items) {
					
					item.setChecked(false);
					
				}
        		
        	}
        	
        });
        
        Label filterPlayersLabel = new Label(filterGroup, SWT.NONE);
        filterPlayersLabel.setText(window.getResources().getString("History.FilterPlayers"));
        FormData filterPlayersLabelLayoutData = new FormData();
        filterPlayersLabelLayoutData.bottom = new FormAttachment(playersTable, -MARGIN / 2);
        filterPlayersLabelLayoutData.left = new FormAttachment(0, MARGIN);
        // Stops 58 px from the right so the caption does not run under the all/none buttons.
        filterPlayersLabelLayoutData.right = new FormAttachment(100, -58);
        filterPlayersLabel.setLayoutData(filterPlayersLabelLayoutData);
        
        Label filterPlayersRule = new Label(filterGroup, SWT.NONE);
        filterPlayersRule.setText(window.getResources().getString("History.FT3"));
        filterPlayersRule.setFont(boldFont);
        FormData filterPlayersRuleLayoutData = new FormData();
        filterPlayersRuleLayoutData.bottom = new FormAttachment(filterPlayersLabel, -MARGIN / 2);
        filterPlayersRuleLayoutData.left = new FormAttachment(0, MARGIN);
        filterPlayersRuleLayoutData.right = new FormAttachment(100, -58);
        filterPlayersRule.setLayoutData(filterPlayersRuleLayoutData);
        
        // The radios are stacked bottom-up (2 lowest, then 1, then 0), so they read 0, 1, 2 from
        // the top. They are indented by twice MARGIN on both sides.
        teamRadio2Button = new Button(filterGroup, SWT.RADIO);
        teamRadio2Button.setText(window.getResources().getString("History.Team2"));
        FormData teamRadio2ButtonLayoutData = new FormData();
        teamRadio2ButtonLayoutData.bottom = new FormAttachment(filterPlayersRule, -MARGIN);
        teamRadio2ButtonLayoutData.left = new FormAttachment(0, 2 * MARGIN);
        teamRadio2ButtonLayoutData.right = new FormAttachment(100, -2 * MARGIN);
        teamRadio2Button.setLayoutData(teamRadio2ButtonLayoutData);
        
        teamRadio2Button.addSelectionListener(new SelectionAdapter() {
        	
        	// SWT also sends a selection event to the radio that loses its selection, so switching
        	// teams can notify the listener twice.
        	public void widgetSelected(SelectionEvent se) {
        		doFilter();
        	}
        	
        });
        
        teamRadio1Button = new Button(filterGroup, SWT.RADIO);
        teamRadio1Button.setText(window.getResources().getString("History.Team1"));
        FormData teamRadio1ButtonLayoutData = new FormData();
        teamRadio1ButtonLayoutData.bottom = new FormAttachment(teamRadio2Button, -MARGIN / 2);
        teamRadio1ButtonLayoutData.left = new FormAttachment(0, 2 * MARGIN);
        teamRadio1ButtonLayoutData.right = new FormAttachment(100, -2 * MARGIN);
        teamRadio1Button.setLayoutData(teamRadio1ButtonLayoutData);
        
        teamRadio1Button.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent se) {
        		doFilter();
        	}
        	
        });
        
        teamRadio0Button = new Button(filterGroup, SWT.RADIO);
        teamRadio0Button.setText(window.getResources().getString("History.Team0"));
        FormData teamRadio0ButtonLayoutData = new FormData();
        teamRadio0ButtonLayoutData.bottom = new FormAttachment(teamRadio1Button, -MARGIN / 2);
        teamRadio0ButtonLayoutData.left = new FormAttachment(0, 2 * MARGIN);
        teamRadio0ButtonLayoutData.right = new FormAttachment(100, -2 * MARGIN);
        teamRadio0Button.setLayoutData(teamRadio0ButtonLayoutData);
        // Selected by default, so a fresh panel keeps the actions of both teams.
        teamRadio0Button.setSelection(true);
        
        teamRadio0Button.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent se) {
        		doFilter();
        	}
        	
        });
        
        Label filterTeamLabel = new Label(filterGroup, SWT.NONE);
        filterTeamLabel.setText(window.getResources().getString("History.FT2"));
        filterTeamLabel.setFont(boldFont);
        FormData filterTeamLabelLayoutData = new FormData();
        filterTeamLabelLayoutData.bottom = new FormAttachment(teamRadio0Button, -MARGIN / 2);
        filterTeamLabelLayoutData.left = new FormAttachment(0, MARGIN);
        filterTeamLabelLayoutData.right = new FormAttachment(100, -58);
        filterTeamLabel.setLayoutData(filterTeamLabelLayoutData);
        
        // Events

        Label filterEventsRule = new Label(filterGroup, SWT.NONE);
        filterEventsRule.setText(window.getResources().getString("History.FT1"));
        filterEventsRule.setFont(boldFont);
        FormData filterEventsRuleLabelLayoutData = new FormData();
        // The events section hangs from the group's top edge, unlike every section below it.
        filterEventsRuleLabelLayoutData.top = new FormAttachment(0, MARGIN);
        filterEventsRuleLabelLayoutData.left = new FormAttachment(0, MARGIN);
        filterEventsRuleLabelLayoutData.right = new FormAttachment(100, -58);
        filterEventsRule.setLayoutData(filterEventsRuleLabelLayoutData);
        
        Label filterEventsLabel = new Label(filterGroup, SWT.NONE);
        filterEventsLabel.setText(window.getResources().getString("History.Events"));
        FormData filterEventsLabelLayoutData = new FormData();
        filterEventsLabelLayoutData.top = new FormAttachment(filterEventsRule, MARGIN / 2);
        filterEventsLabelLayoutData.left = new FormAttachment(0, MARGIN);
        filterEventsLabelLayoutData.right = new FormAttachment(100, -58);
        filterEventsLabel.setLayoutData(filterEventsLabelLayoutData);
        
        Button allEvents = new Button(filterGroup, SWT.PUSH);
        allEvents.setImage(window.loadImage("all", "select_all.png"));
        FormData allEventsLayoutData = new FormData();
        // A top offset of minus MARGIN lifts the buttons level with the rule caption, to its
        // right.
        allEventsLayoutData.top = new FormAttachment(filterEventsRule, -MARGIN);
        allEventsLayoutData.left = new FormAttachment(100, -58);
        allEventsLayoutData.right = new FormAttachment(100, -33);
        allEventsLayoutData.height = 25;
        allEvents.setLayoutData(allEventsLayoutData);
        
        allEvents.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent se) {
        		
        		// Unlike the tree's own check handler, this sets all three levels in one pass.
        		setSelection(true);
        		
        	}
        	
        });
        
        Button noneEvents = new Button(filterGroup, SWT.PUSH);
        noneEvents.setImage(window.loadImage("none", "select_none.png"));
        FormData noneEventsLayoutData = new FormData();
        noneEventsLayoutData.top = new FormAttachment(filterEventsRule, -MARGIN);
        noneEventsLayoutData.left = new FormAttachment(100, -33);
        noneEventsLayoutData.right = new FormAttachment(100, -MARGIN);
        noneEventsLayoutData.height = 25;
        noneEvents.setLayoutData(noneEventsLayoutData);
        
        noneEvents.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent se) {
        		
        		setSelection(false);
        		
        	}
        	
        });
        
        // Stretches from just below the all/none buttons down to MARGIN above the team caption, so
        // it takes whatever height the fixed-size sections leave.
        eventsTree = new Tree(filterGroup, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        FormData eventsTableLayoutData = new FormData();
        eventsTableLayoutData.top = new FormAttachment(allEvents, 2);
        eventsTableLayoutData.left = new FormAttachment(0, MARGIN);
        eventsTableLayoutData.right = new FormAttachment(100, -MARGIN);
        eventsTableLayoutData.bottom = new FormAttachment(filterTeamLabel, -MARGIN);
        eventsTree.setLayoutData(eventsTableLayoutData);
        
        // Propagates a check state change to child items and updates the parent items accordingly
        eventsTree.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent se) {
        		
        		// detail is SWT.CHECK only when the click hit a check box; selecting a row by
        		// clicking its text is ignored.
        		if (se.detail == SWT.CHECK) {
        		    
        		    TreeItem item = (TreeItem) se.item;
        		    boolean checked = item.getChecked();

        		    // Copies the new state down two levels, which reaches the deepest leaves
        		    // loadData creates under an action type.
        		    TreeItem[] items = item.getItems();
        		    for (TreeItem subItem : items) {
                        
        		        subItem.setChecked(checked);
        		        TreeItem[] moreItems = subItem.getItems();
                        for (TreeItem moreItem : moreItems) {
                            
                            moreItem.setChecked(checked);
                            
                        }
        		        
        		    }
        		    
        		    // A checked item forces its parent and grandparent on, so a group is never off
        		    // while one of its leaves is on; filter's veto rule depends on this.
        		    if (checked && item.getParentItem() != null) {
        		        
        		        item.getParentItem().setChecked(true);
        		        
        		        if (item.getParentItem().getParentItem() != null) {
        		            item.getParentItem().getParentItem().setChecked(true);
        		        }
        		        
        		    }
        		    else if (item.getParentItem() != null) {

        		        // Reached only when checked is false, so the parent stays checked only if
        		        // a sibling is still checked. Example: unchecking 2 Points while 3 Points
        		        // is checked leaves the Points group on; unchecking both turns it off. A
        		        // root item has no parent and changes no one above it.
        		        TreeItem[] subItems = item.getParentItem().getItems();
                        for (TreeItem subItem : subItems) {
                            
                            checked = checked || subItem.getChecked();
                            
                        }
        		        
                        item.getParentItem().setChecked(checked);
        		        
                        if (item.getParentItem().getParentItem() != null) {
                            
                            // The grandparent is then recomputed from its own children, using the
                            // parent's state just set.
                            boolean parentChecked = false;
                            TreeItem[] moreItems = item.getParentItem().getParentItem().getItems();
                            for (TreeItem subItem : moreItems) {
                                
                                parentChecked = parentChecked || subItem.getChecked();
                                
                            }
                            
                            item.getParentItem().getParentItem().setChecked(parentChecked);
                            
                        }
        		        
        		    }
        		    
        		}
        		
        	}
        	
        });
        
	}
	
	/**
	 * Hands the group to the host, which places it in its own layout.
	 */
	public Composite getComponent() {
		
		return filterGroup;
		
	}
	
	/**
	 * Appends the game's options to the tree, table and combo without clearing them, then resets
	 * the time pickers to the full day. Every item starts checked, so a freshly loaded panel
	 * passes each action whose type is listed.
	 */
	public void loadData(final TGame game) {
		
	    for (TActionType actionType : TActionType.values()) {
            
            // Delete, Edit and Clock get no tree item, so filter never returns actions of those
            // types.
            if (actionType != TActionType.Delete && actionType != TActionType.Edit && actionType != TActionType.Clock) {
            
                TreeItem actionTypeItem = new TreeItem(eventsTree, SWT.NONE);
                actionTypeItem.setText(window.getResources().getString(actionType.toString()));
                // The root's data is a prototype action from the factory; filter reads only its
                // getActionType to pair roots with actions.
                actionTypeItem.setData(TActionFactory.createAction(actionType, game));
                actionTypeItem.setChecked(true);
                
                // Shot and Foul get group items that hold leaves. Turnover, Rebound and FreeThrow
                // get leaves directly under the root. Any other type gets no children and is
                // filtered by its root's check alone.
                switch (actionType) {
                    
                    case Shot: {
                        
                        // Group items carry no data; only leaves do, and filter recognizes each
                        // Shot leaf by the class of that data.
                        TreeItem made = new TreeItem(actionTypeItem, SWT.NONE);
                        made.setText(window.getResources().getString("Action.MadeMissed"));
                        made.setChecked(true);
                        
                        for (TShotMade shotMade : TShotMade.values()) {
                            
                            TreeItem madeItem = new TreeItem(made, SWT.NONE);
                            madeItem.setText(window.getResources().getString(shotMade.toString()));
                            madeItem.setData(shotMade);
                            madeItem.setChecked(true);
                            
                        }
                        
                        TreeItem points = new TreeItem(actionTypeItem, SWT.NONE);
                        points.setText(window.getResources().getString("Action.Points"));
                        points.setChecked(true);
                        
                        for (int p : new int[] { 2, 3 } ) {

                            TreeItem pointsItem = new TreeItem(points, SWT.NONE);
                            pointsItem.setText(p + " " + window.getResources().getString("Action.Points"));
                            // p is boxed to Integer, which filter detects with instanceof Integer
                            // and compares with getPoints.
                            pointsItem.setData(p);
                            pointsItem.setChecked(true);
                            
                        }
                        
                        TreeItem type = new TreeItem(actionTypeItem, SWT.NONE);
                        type.setText(window.getResources().getString("Action.ShotType"));
                        type.setChecked(true);
                        
                        for (TShotType shotType : TShotType.values()) {
                            
                            TreeItem typeItem = new TreeItem(type, SWT.NONE);
                            typeItem.setText(window.getResources().getString(shotType.toString()));
                            typeItem.setData(shotType);
                            typeItem.setChecked(true);
                            
                        }
                        
                        TreeItem others = new TreeItem(actionTypeItem, SWT.NONE);
                        others.setText(window.getResources().getString("Action.OtherAttributes"));
                        others.setChecked(true);
                        
                        // Attribute bit flags: 1 = fast break, 2 = second chance, 4 = from turnover
                        for (byte att : new byte[] { 1, 2, 4 } ) {

                            TreeItem otherItem = new TreeItem(others, SWT.NONE);
                            otherItem.setText(att == 1 ? window.getResources().getString("FastBreak") :
                                (att == 2 ? window.getResources().getString("SecondChance") : window.getResources().getString("FromTurnover")));
                            // att is boxed to Byte, which filter detects with instanceof Byte and
                            // ANDs with the shot's attribute mask, so the three values must stay
                            // distinct single bits.
                            otherItem.setData(att);
                            otherItem.setChecked(true);
                            
                        }
                        
                        break;
                    
                    }
                    
                    case Turnover: {
                        
                        for (TTurnoverType turnoverType : TTurnoverType.values()) {
                            
                            // Turnover leaves sit directly under the root, matching the one-level
                            // loop filter uses for this type.
                            TreeItem turnoverItem = new TreeItem(actionTypeItem, SWT.NONE);
                            turnoverItem.setText(window.getResources().getString(turnoverType.toString()));
                            turnoverItem.setData(turnoverType);
                            turnoverItem.setChecked(true);
                            
                        }
                        
                        break;
                        
                    }
                    
                    case Rebound: {
                        
                        for (TReboundType reboundType : TReboundType.values()) {
                            
                            TreeItem reboundItem = new TreeItem(actionTypeItem, SWT.NONE);
                            reboundItem.setText(window.getResources().getString(reboundType.toString()));
                            reboundItem.setData(reboundType);
                            reboundItem.setChecked(true);
                            
                        }

                        break;
                        
                    }
                    
                    case Foul: {
                        
                        // Foul gets two groups, type and kind, each holding one leaf per enum
                        // constant, which filter walks like the Shot groups.
                        TreeItem type = new TreeItem(actionTypeItem, SWT.NONE);
                        type.setText(window.getResources().getString("Action.FoulType"));
                        type.setChecked(true);
                        
                        for (TFoulType foulType : TFoulType.values()) {
                            
                            TreeItem typeItem = new TreeItem(type, SWT.NONE);
                            typeItem.setText(window.getResources().getString(foulType.toString()));
                            typeItem.setData(foulType);
                            typeItem.setChecked(true);
                            
                        }

                        TreeItem kind = new TreeItem(actionTypeItem, SWT.NONE);
                        kind.setText(window.getResources().getString("Action.FoulKind"));
                        kind.setChecked(true);
                        
                        for (TFoulKind foulKind : TFoulKind.values()) {
                            
                            TreeItem kindItem = new TreeItem(kind, SWT.NONE);
                            kindItem.setText(window.getResources().getString(foulKind.toString()));
                            kindItem.setData(foulKind);
                            kindItem.setChecked(true);
                            
                        }
                        
                        break;
                        
                    }
                    
                    case FreeThrow: {
                        
                        for (TFreeThrowMade freeThrowMade : TFreeThrowMade.values()) {
                            
                            // FreeThrow leaves sit directly under the root, one per made value.
                            TreeItem freeThrowItem = new TreeItem(actionTypeItem, SWT.NONE);
                            freeThrowItem.setText(window.getResources().getString(freeThrowMade.toString()));
                            freeThrowItem.setData(freeThrowMade);
                            freeThrowItem.setChecked(true);
                            
                        }
                        
                        break;
                        
                    }
                    
                }
            
            }
            
        }
	    
		// Team 1's players come first, then team 2's; the order only affects display, since filter
		// reads each row's TPlayer.
		for (TPlayer player : game.getTeam1().getPlayers()) {
			
			TableItem playerItem = new TableItem(playersTable, SWT.NONE);
			playerItem.setText(player.toString());
			playerItem.setData(player);
			playerItem.setChecked(true);
			
		}
		
		for (TPlayer player : game.getTeam2().getPlayers()) {
			
			TableItem playerItem = new TableItem(playersTable, SWT.NONE);
			playerItem.setText(player.toString());
			playerItem.setData(player);
			playerItem.setChecked(true);
			
		}
		
        // The all-quarters entry goes first so that quarter q lands at index q.
        quarterCombo.add(window.getResources().getString("History.AllQuarters"));
        
        // One entry per quarter played so far, from 1 up to getCurrentQuarter.
        for (int q = 1; q <= game.getCurrentQuarter(); q++) {
            quarterCombo.add(Utils.quarterTitle(q, window.getResources(), TConfiguration.getInstance()));
        }
        
        quarterCombo.select(0);
        
        // Registered here because it needs the game. Another listener is attached each time
        // loadData runs.
        quarterCombo.addSelectionListener(new SelectionAdapter() {
        	
        	public void widgetSelected(SelectionEvent event) {
        		
        		// The index doubles as the quarter number; index 0 asks getQuarterStartTime for
        		// quarter 0.
        		int quarter = quarterCombo.getSelectionIndex();
        		
        		int startTime = Utils.getQuarterStartTime(quarter);
                // Seconds are split into clock fields. A start of 4500 s gives 4500 / 3600 = 1 h,
                // (4500 % 3600) / 60 = 15 min and 4500 % 60 = 0 s.
                fromTime.setHours(startTime / 3600);
                fromTime.setMinutes((startTime % 3600) / 60);
                fromTime.setSeconds(startTime % 60);

                // The end is the start of the following quarter. For index 0 it is the start of
                // the quarter after the current one, so the range spans every quarter played. With
                // a quarter chosen, filter ignores these fields, so they only show its range.
                int endTime = Utils.getQuarterStartTime(quarter == 0 ? game.getCurrentQuarter() + 1 : quarter + 1);
                toTime.setHours(endTime / 3600);
                toTime.setMinutes((endTime % 3600) / 60);
                toTime.setSeconds(endTime % 60);
        		
        	}
        	
        });
        
        // The initial range 00:00:00 to 23:59:59 is 0 to 86399 seconds, so the time test passes
        // any game time within one day.
        fromTime.setHours(0);
        fromTime.setMinutes(0);
        fromTime.setSeconds(0);

        toTime.setHours(23);
        toTime.setMinutes(59);
        toTime.setSeconds(59);
        
	}
	
	/**
	 * Returns a new list, in input order, of the actions that pass four checks in turn: event
	 * tree, team, players, then quarter or time. The first failing check moves on to the next
	 * action. The game is read only for its roster sizes.
	 */
	public List<TAction> filter(TGame game, List<TAction> actions) {
	    
	    List<TAction> result = new ArrayList<TAction>();
	    
	    // The label lets a vetoing leaf deep inside the Shot and Foul loops drop the action at
	    // once with continue loop.
	    loop:
	    for (TAction a : actions) {
	    	
	    	// Stays false unless a checked tree item matching the action is found.
	    	boolean includeEvent = false;
	    	
	    	TreeItem[] eventItems = eventsTree.getItems();
	    	for (TreeItem eventItem : eventItems) {
	    		
	    		// Every root holds a factory prototype, so the cast holds. The root itself must be
	    		// checked before any of its leaves can count.
	    		TAction ta = (TAction) eventItem.getData();
	    		if (ta.getActionType() == a.getActionType() && eventItem.getChecked()) {
		    	
			    	// For Rebound, Turnover and FreeThrow, the action passes if the leaf equal to
			    	// its value is checked.
			    	if (a.getActionType() == TActionType.Rebound) {
			    		
			    		TreeItem[] subItems = eventItem.getItems();
			    		for (TreeItem subItem : subItems) {
			    			
			    			TReboundType rt = (TReboundType) subItem.getData();
			    			if (((TReboundAction) a).getType() == rt && subItem.getChecked()) {
			    				
			    				includeEvent = true;
			    				
			    			}
			    			
			    		}
			    		
			    	}
			    	else if (a.getActionType() == TActionType.Turnover) {
			    		
			    		TreeItem[] subItems = eventItem.getItems();
			    		for (TreeItem subItem : subItems) {
			    			
			    			TTurnoverType tt = (TTurnoverType) subItem.getData();
			    			if (((TTurnoverAction) a).getType() == tt && subItem.getChecked()) {
			    				
			    				includeEvent = true;
			    				
			    			}
			    			
			    		}
			    		
			    	}
			    	else if (a.getActionType() == TActionType.Shot) {
			    		
			    		// A shot passes if a leaf matching it is checked in any group. A matching
			    		// leaf that is unchecked while its group stays checked drops the shot at
			    		// once. Example: a made three-pointer with Made checked, 3 Points
			    		// unchecked and 2 Points checked is dropped, since the Points group is
			    		// still on. A group that is itself unchecked vetoes nothing.
			    		TreeItem[] subItems = eventItem.getItems();
			    		for (TreeItem subItem : subItems) {
			    			
			    			TreeItem[] moreItems = subItem.getItems();
				    		for (TreeItem item : moreItems) {

				    			Object property = item.getData();
				    			if (property instanceof TShotMade) {

				    				TShotMade sm = (TShotMade) property;
					    			if (((TShotAction) a).getMade() == sm && item.getChecked()) {
					    				
					    				includeEvent = true;
					    				
					    			}
					    			else if (((TShotAction) a).getMade() == sm && !item.getChecked() && item.getParentItem().getChecked()) {
					    				
					    				continue loop;
					    				
					    			}
				    				
				    			}
				    			else if (property instanceof Integer) {

				    				int p = ((Integer) property).intValue();
					    			if (((TShotAction) a).getPoints() == p && item.getChecked()) {
					    				
					    				includeEvent = true;
					    				
					    			}
					    			else if (((TShotAction) a).getPoints() == p && !item.getChecked() && item.getParentItem().getChecked()) {
					    				
					    				continue loop;
					    				
					    			}
				    				
				    			}
				    			else if (property instanceof TShotType) {

				    				TShotType st = (TShotType) property;
					    			if (((TShotAction) a).getType() == st && item.getChecked()) {
					    				
					    				includeEvent = true;
					    				
					    			}
					    			else if (((TShotAction) a).getType() == st && !item.getChecked() && item.getParentItem().getChecked()) {
					    				
					    				continue loop;
					    				
					    			}
				    				
				    			}
				    			else if (property instanceof Byte) {

				    				// c collects the shot's attributes as bits 1, 2 and 4, and a
				    				// leaf applies when its bit is in c. Example: a fast-break
				    				// shot from a turnover gives c = 5, so leaf 2 (5 & 2 = 0) is
				    				// skipped and leaf 4 (5 & 4 = 4) applies. A shot with none of
				    				// the three gives c = 0 and is never matched or vetoed here.
				    				byte b = ((Byte) property).byteValue();
					    			byte c = 0;
					    			if (((TShotAction) a).isFastBreak()) {
					    				c |= 1;
					    			}
					    			if (((TShotAction) a).isSecondChance()) {
					    				c |= 2;
					    			}
					    			if (((TShotAction) a).isFromTurnover()) {
					    				c |= 4;
					    			}
					    			if ((c & b) != 0 && item.getChecked()) {
					    				
					    				includeEvent = true;
					    				
					    			}
					    			else if ((c & b) != 0 && !item.getChecked() && item.getParentItem().getChecked()) {
					    				
					    				continue loop;
					    				
					    			}
				    				
				    			}
				    			
				    		}
			    			
			    		}
			    		
			    	}
			    	else if (a.getActionType() == TActionType.FreeThrow) {
			    		
			    		TreeItem[] subItems = eventItem.getItems();
			    		for (TreeItem subItem : subItems) {
			    			
			    			TFreeThrowMade ft = (TFreeThrowMade) subItem.getData();
			    			if (((TFreeThrowAction) a).getMade() == ft && subItem.getChecked()) {
			    				
			    				includeEvent = true;
			    				
			    			}
			    			
			    		}
			    		
			    	}
			    	else if (a.getActionType() == TActionType.Foul) {
			    		
			    		// Fouls follow the same include-or-veto rule as shots, over the type and
			    		// kind groups.
			    		TreeItem[] subItems = eventItem.getItems();
			    		for (TreeItem subItem : subItems) {
			    			
			    			TreeItem[] moreItems = subItem.getItems();
				    		for (TreeItem item : moreItems) {

				    			Object property = item.getData();
				    			if (property instanceof TFoulType) {

				    				TFoulType ft = (TFoulType) property;
					    			if (((TFoulAction) a).getType() == ft && item.getChecked()) {
					    				
					    				includeEvent = true;
					    				
					    			}
					    			else if (((TFoulAction) a).getType() == ft && !item.getChecked() && item.getParentItem().getChecked()) {
					    				
					    				continue loop;
					    				
					    			}
				    				
				    			}
				    			else if (property instanceof TFoulKind) {

				    				TFoulKind fk = (TFoulKind) property;
					    			if (((TFoulAction) a).getKind() == fk && item.getChecked()) {
					    				
					    				includeEvent = true;
					    				
					    			}
					    			else if (((TFoulAction) a).getKind() == fk && !item.getChecked() && item.getParentItem().getChecked()) {
					    				
					    				continue loop;
					    				
					    			}
				    				
				    			}
				    			
				    		}
			    			
			    		}
			    		
			    	}
			    	else {
			    		
			    		// Types without children pass on the root's check alone.
			    		includeEvent = true;
			    		
			    	}
		    	
	    		}
		    	
	    	}
	    	
	    	// Also reached when the action's type has no root item, such as Delete.
	    	if (!includeEvent) {
	    		continue;
	    	}
	    	
	    	// Team
	    	
	    	boolean include = false;
	    	
	    	// Radio 0 keeps every team; otherwise the action's team number must equal the one
	    	// picked.
	    	if (teamRadio0Button.getSelection() ||
	    			(teamRadio1Button.getSelection() && a.getTeam() == 1) ||
	    			(teamRadio2Button.getSelection() && a.getTeam() == 2)) {
	    		
	    		include = true;
	    		
	    	}
	    	
	    	if (!include) {
	    		continue;
	    	}

	    	// Players
	    	
	    	include = false;

	    	// Rebuilt for each action from the current check marks. Each checked player becomes
	    	// the key 100 × team + shirt number, so number 7 of team 1 is 107 and of team 2 is
	    	// 207.
	    	List<Integer> players = new ArrayList<Integer>();
	    	
	    	TableItem[] playerItems = playersTable.getItems();
	    	for (TableItem playerItem : playerItems) {

	    		if (playerItem.getChecked()) {
	    		
	    			TPlayer player = (TPlayer) playerItem.getData();
	    			players.add(100 * player.getTeam() + player.getShirtNumber());
	    			
	    		}
	    		
	    	}
	    	
	    	// With all players selected, actions without a specific player are included as well
	    	if (players.size() == (game.getTeam1().getPlayers().size() + game.getTeam2().getPlayers().size())) {
	    		
	    		// These are the keys for player number 0 under team numbers 0, 1 and 2. They are
	    		// added only when the checked count equals the combined roster size, so unchecking
	    		// any single player also drops actions carrying player 0.
	    		players.add(0);
	    		players.add(100);
	    		players.add(200);
	    		
	    	}
	    	
	    	// The action's own team and player form a key the same way.
	    	if (players.contains(100 * a.getTeam() + a.getPlayer())) {
	    		
	    		include = true;
	    		
	    	}
	    	else if (a.getActionType() == TActionType.Substitution && players.contains(100 * a.getTeam() + ((TSubstitutionAction) a).getPlayerIn())) {
	    		
	    		include = true;
	    		
	    	}
	    	else if (a.getActionType() == TActionType.Foul && players.contains(100 * (3 - a.getTeam()) + ((TFoulAction) a).getPlayerReceived())) {
	    		
	    		include = true;
	    		
	    	}
	    	
	    	if (!include) {
	    		continue;
	    	}
	    	
	    	// Quarter / GameTime
	    	
	    	include = false;

	    	// An index above 0 matches the action's quarter number and ignores the pickers. Index
	    	// 0 compares the action's game time in seconds with the picker range, both ends
	    	// inclusive.
	    	int quarter = quarterCombo.getSelectionIndex();
	    	
	    	// Picker fields become seconds; 00:12:30 gives 0 + 720 + 30 = 750.
	    	int from = fromTime.getHours() * 3600 + fromTime.getMinutes() * 60 + fromTime.getSeconds();
	    	int to = toTime.getHours() * 3600 + toTime.getMinutes() * 60 + toTime.getSeconds();
	    	int time = Utils.dateToSecs(a.getGameTime());

	    	if (quarter > 0 && a.getQuarter() == quarter) {
	    		
	    		include = true;
	    		
	    	}
	    	else if (quarter == 0 && time >= from && time <= to) {
	    		
	    		include = true;
	    		
	    	}
	    	
	    	if (!include) {
	    		continue;
	    	}
	    	
	    	result.add(a);

	    }
	    
	    // The input list is only read; the caller gets a separate list.
	    return result;
	    
	}


	// Listeners
	
	private void doFilter() {
		
		// Does nothing until a listener has been registered.
		if (listener != null) {
			listener.onFilter();
		}
		
	}
	
	/**
	 * Replaces any earlier listener; passing null turns notifications off.
	 */
	public void setFilterListener(FilterListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback with no arguments; the implementer reads the panel's state itself, for example
	 * through filter.
	 */
	public interface FilterListener {
		
		public void onFilter();
		
	}



	/**
	 * Sets every tree level to the same state; the all/none buttons call it. It does not call the
	 * listener.
	 */
	public void setSelection(boolean selected) {
		
		// Walks the same three levels loadData creates, so every item ends in the given state and
		// the groups match the parent rule the tree's check handler keeps.
		TreeItem[] items = eventsTree.getItems();
		for (TreeItem actionTypeItem : items) {
			
			actionTypeItem.setChecked(selected);

			TreeItem[] innerItems = actionTypeItem.getItems();
			for (TreeItem subItem : innerItems) {
				
				subItem.setChecked(selected);

				TreeItem[] moreItems = subItem.getItems();
				for (TreeItem leafItem : moreItems) {
					
					leafItem.setChecked(selected);
					
				}
				
			}
			
		}
		
		
	}
	
	
}

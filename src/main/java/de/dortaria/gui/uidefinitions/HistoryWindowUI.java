/*
 * Builds the shared layout of a modal, resizable history window: a toolbar of six push buttons
 * across the top, a filter panel on the left and a history table on the right, divided by a
 * draggable sash. The button, key, menu-item and table-action callbacks forward to protected hook
 * methods (onClose, onSave, onReload, onAdd, onMove, onEditAction, onDeleteActions,
 * onSelectionChanged), all empty here, so a subclass supplies the behaviour. The constructor
 * creates the shell. initGUI then builds the widgets and fills the protected fields, which stay
 * null until it has run.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.actions.TAction;
import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.FilterElement;
import de.dortaria.gui.components.HistoryBox;
import de.dortaria.netcasting.ActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * Statistic history window base (user interface)
 */
public abstract class HistoryWindowUI extends GenericWindow {

    /**
     * History table; the Delete key and the context menu read each selected row's data back as a
     * TAction.
     */
    protected HistoryBox  historyBox;
    protected FilterElement filterElement;
    /**
     * Toolbar buttons, assigned in initGUI and null before it runs.
     */
    protected Button      upButton, downButton, addButton, reloadButton, saveButton, closeButton;

    /**
     * Constructor
     * 
     * @param parent parent shell instance
     * @param resources resource bundle
     */
    public HistoryWindowUI (Shell parent, ResourceBundle resources) {
        super (parent, resources);

        // The shell is modal to the whole application and, unlike the plainer dialogs, can be
        // resized, minimized and maximized, which gives the sash split room to move.
        shell = new Shell (parent, SWT.BORDER | SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.APPLICATION_MODAL);
    }

    /**
     * Initialize the UI components
     */
    @Override
    public void initGUI () {
        // Vetoes every native close request (title-bar button, keyboard shortcut) by clearing doit
        // after calling onClose. The window therefore goes away only if the onClose override
        // disposes or hides the shell itself; the Close button takes the same onClose path.
        shell.addListener (SWT.Close, new Listener () {
            @Override
            public void handleEvent (Event event) {
                if (event.type == SWT.Close) {
                    onClose ();
                    event.doit = false;
                }
            }
        });

        // Toolbar pinned across the top at a fixed height of 45 px, with all margins and spacing
        // set to zero so the buttons sit edge to edge. The sash, filter panel and history group
        // attach their tops to its bottom.
        Composite toolBar = new Composite (shell, SWT.BORDER);
        RowLayout tLayout = new RowLayout ();
        tLayout.spacing = 0;
        tLayout.marginHeight = 0;
        tLayout.marginWidth = 0;
        tLayout.marginLeft = 0;
        tLayout.marginTop = 0;
        toolBar.setLayout (tLayout);
        FormData tData = new FormData ();
        tData.top = new FormAttachment (0, 0);
        tData.left = new FormAttachment (0, 0);
        tData.right = new FormAttachment (100, 0);
        tData.height = 45;
        toolBar.setLayoutData (tData);

        // RowLayout places buttons left to right in creation order: close, save, reload, add, up,
        // down. The first four are 115 px wide and the two arrow buttons 100 px, all filling the
        // 45 px bar height.
        closeButton = new Button (toolBar, SWT.PUSH);
        closeButton.setLayoutData (new RowData (115, 45));
        closeButton.setText (resources.getString ("History.Close"));
        closeButton.setImage (loadImage ("close", "close.png"));
        closeButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onClose ();
            }
        });

        saveButton = new Button (toolBar, SWT.PUSH);
        saveButton.setLayoutData (new RowData (115, 45));
        saveButton.setText (resources.getString ("History.Save"));
        saveButton.setImage (loadImage ("save", "save.png"));
        saveButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // The boolean returned by onSave is discarded by this button.
                onSave ();
            }
        });

        reloadButton = new Button (toolBar, SWT.PUSH);
        reloadButton.setLayoutData (new RowData (115, 45));
        reloadButton.setText (resources.getString ("History.Reload"));
        reloadButton.setImage (loadImage ("refresh", "refresh.png"));
        reloadButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onReload ();
            }
        });

        addButton = new Button (toolBar, SWT.PUSH);
        addButton.setLayoutData (new RowData (115, 45));
        addButton.setText (resources.getString ("History.Add"));
        addButton.setImage (loadImage ("add", "add.png"));
        addButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onAdd ();
            }
        });

        upButton = new Button (toolBar, SWT.PUSH);
        upButton.setLayoutData (new RowData (100, 45));
        upButton.setText (resources.getString ("History.Up"));
        upButton.setImage (loadImage ("up", "arrow_up_big.png"));
        upButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // A negative offset moves the selection one row up and a positive one moves it one
                // row down; both arrow buttons share onMove.
                onMove (-1);
            }
        });

        downButton = new Button (toolBar, SWT.PUSH);
        downButton.setLayoutData (new RowData (100, 45));
        downButton.setText (resources.getString ("History.Down"));
        downButton.setImage (loadImage ("down", "arrow_down_big.png"));
        downButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onMove (1);
            }
        });

        // Vertical divider that starts at 35 % of the shell width. The filter panel's right edge
        // and the history group's left edge attach to it, so moving it resizes both panes.
        final Sash sash = new Sash (shell, SWT.VERTICAL);
        FormData sData = new FormData ();
        sData.top = new FormAttachment (toolBar);
        sData.bottom = new FormAttachment (100, 0);
        sData.left = new FormAttachment (35, 0);
        sash.setLayoutData (sData);
        sash.addListener (SWT.Selection, new Listener () {
            @Override
            public void handleEvent (Event e) {
                // Accepts a drag position only if it leaves more than 260 px on the left and stays
                // more than 360 px inside the shell's right edge. With a 700 px wide shell the
                // sash can stop between x = 261 and x = 339; outside that range the layout is not
                // touched and the sash keeps its old place.
                if (e.x > 260 && e.x < shell.getBounds ().width - 360) {
                    ((FormData) sash.getLayoutData ()).left = new FormAttachment (0, e.x);
                    // The assignment above swaps the proportional 35 % attachment for a fixed
                    // pixel offset, so after the first drag the split no longer scales when the
                    // window is resized. Re-laying out the parent moves both neighbouring panes to
                    // the new position.
                    sash.getParent ().layout ();
                }
            }
        });

        // The filter panel fills the area left of the sash below the toolbar. Its layout data is
        // set on the control returned by getComponent, not on the FilterElement itself.
        filterElement = new FilterElement (shell, SWT.NONE, this);
        FormData tableData = new FormData ();
        tableData.top = new FormAttachment (toolBar);
        tableData.bottom = new FormAttachment (100, 0);
        tableData.left = new FormAttachment (0, 0);
        tableData.right = new FormAttachment (sash, 0);
        filterElement.getComponent ().setLayoutData (tableData);

        // History
        final Group historyGroup = new Group (shell, SWT.NONE);
        historyGroup.setText (resources.getString ("History.History"));
        FormData gData = new FormData ();
        gData.top = new FormAttachment (toolBar);
        gData.bottom = new FormAttachment (100, 0);
        gData.right = new FormAttachment (100, 0);
        gData.left = new FormAttachment (sash);
        historyGroup.setLayoutData (gData);
        historyGroup.setLayout (new FillLayout ());
        // The table fills the group through FillLayout. Multi-row selection lets the Delete key
        // and the Delete menu item act on several entries at once, while Edit needs exactly one.
        historyBox = new HistoryBox (historyGroup, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION, this);
        historyBox.setEditListener (new ActionListener () {
            @Override
            public void actionOccured (TAction action) {
                onEditAction (action);
            }
        });
        // A single delete coming from the history box is wrapped in a one-element list, so every
        // delete path reaches onDeleteActions with a list.
        historyBox.setDeleteListener (new ActionListener () {
            @Override
            public void actionOccured (TAction action) {
                List<TAction> actions = new ArrayList<TAction> ();
                actions.add (action);
                onDeleteActions (actions);
            }
        });
        // The action passed in is dropped; onSelectionChanged takes no argument.
        historyBox.setSelectListener (new ActionListener () {
            @Override
            public void actionOccured (TAction action) {
                onSelectionChanged ();
            }
        });
        historyBox.getTable ().addKeyListener (new KeyAdapter () {
            @Override
            public void keyReleased (KeyEvent e) {
                // Delete key
                if (e.character == SWT.DEL) {
                    // Fires on key release when the typed character equals SWT.DEL, and collects
                    // every selected row. With nothing selected, onDeleteActions still receives an
                    // empty list. Each row's data is cast to TAction, which throws
                    // ClassCastException if a row holds another kind of object.
                    List<TAction> actions = new ArrayList<TAction> ();
                    TableItem[] items = historyBox.getTable ().getSelection ();
                    for (TableItem ti : items) {
                        actions.add ((TAction) ti.getData ());
                    }
                    onDeleteActions (actions);
                }
            }
        });

        // Context menu
        final Menu menu = new Menu (shell, SWT.POP_UP);
        final MenuItem menuItem1 = new MenuItem (menu, SWT.PUSH);
        menuItem1.setText (resources.getString ("History.Edit"));
        menuItem1.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                TableItem[] items = historyBox.getTable ().getSelection ();
                // Edit acts only when exactly one row is selected; any other selection makes the
                // click do nothing, matching the enabled state set when the menu opens.
                if (items.length == 1) {
                    TAction action = (TAction) items[0].getData ();
                    onEditAction (action);
                }
            }
        });
        new MenuItem (menu, SWT.SEPARATOR);
        final MenuItem menuItem3 = new MenuItem (menu, SWT.PUSH);
        menuItem3.setText (resources.getString ("History.Delete"));
        menuItem3.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Same collection as the Delete key: the TAction of every selected row, possibly
                // none.
                List<TAction> actions = new ArrayList<TAction> ();
                TableItem[] items = historyBox.getTable ().getSelection ();
                for (TableItem ti : items) {
                    actions.add ((TAction) ti.getData ());
                }
                onDeleteActions (actions);
            }
        });
        historyBox.getTable ().addMouseListener (new MouseAdapter () {
            @Override
            public void mouseUp (MouseEvent e) {
                // Opens the context menu when mouse button 3 is released, and enables Edit only
                // for a single selected row. toDisplay turns the table-relative click point into
                // screen coordinates, which Menu.setLocation expects.
                if (e.button == 3) {
                    menuItem1.setEnabled (historyBox.getTable ().getSelection ().length == 1);
                    menu.setLocation (historyBox.getTable ().toDisplay (e.x, e.y));
                    menu.setVisible (true);
                }
            }
        });
    }

    /**
     * Open the shell
     */
    @Override
    public boolean open () {
        // Passes the parent shell's current size and a 700 by 700 point to the GenericWindow open,
        // which decides how each is used.
        return super.open (shell.getParent ().getSize (), new Point (700, 700), false, null);
    }

    /**
     * Should be overridden in order to perform a filter operation
     */
    protected void doFilter () {

    }

    /**
     * Should be overridden in order to delete the specified actions
     * 
     * @param actions actions to be deleted
     */
    protected void onDeleteActions (List<TAction> actions) {

    }

    /**
     * Should be overridden in order to edit the specified action
     * 
     * @param action action to be edited
     */
    protected void onEditAction (TAction action) {

    }

    /**
     * Should be overridden in order to react to a changed selection
     */
    protected void onSelectionChanged () {

    }

    /**
     * Should be overridden in order to close the shell
     */
    protected void onClose () {

    }

    /**
     * Should be overridden in order to save
     * 
     * @return true if the save operation was successful
     */
    protected boolean onSave () {
        // The default reports failure, so without an override saving never signals success.
        return false;
    }

    /**
     * Should be overridden in order to reload
     */
    protected void onReload () {

    }

    /**
     * Should be overridden in order to create a new action
     */
    protected void onAdd () {

    }

    /**
     * Should be overridden in order to move the current selected action
     * 
     * @param offset movement offset (1 => one down, -1 => one up)
     */
    protected void onMove (int offset) {

    }
}

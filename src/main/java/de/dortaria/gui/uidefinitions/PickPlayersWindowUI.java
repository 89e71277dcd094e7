/*
 * Lays out a fixed-size modal dialog for picking players: a bold heading, two side-by-side groups
 * for team A and team B each holding a checkbox table, and an OK and Cancel bar along the bottom.
 * initGUI creates the tables empty and exposes them through the protected fields tableA and
 * tableB. OK forwards to the onOK hook, which does nothing here, while Cancel disposes the shell
 * directly without any hook.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Team editor player picker window base (user interface)
 */
public abstract class PickPlayersWindowUI extends GenericWindow {

    /**
     * Checkbox tables for team A and team B, null until initGUI has run; each has a single column
     * kept as wide as the table's client area.
     */
    protected Table tableA, tableB;

    /**
     * Constructor
     * 
     * @param parent parent shell instance
     * @param resources resource bundle
     */
    public PickPlayersWindowUI (Shell parent, ResourceBundle resources) {
        super (parent, resources);

        // Without SWT.RESIZE the user cannot change the dialog's size.
        shell = new Shell (parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }

    /**
     * Initialize the UI components
     */
    @Override
    public void initGUI () {
        Label header = new Label (shell, SWT.NONE);
        header.setText (resources.getString ("Development.Select"));
        // Bold 10 pt font in the family of the system font's first FontData, so the heading
        // follows the platform font but stands out.
        header.setFont (loadFont ("bold", new FontData (display.getSystemFont ().getFontData ()[0].getName (), 10, SWT.BOLD)));
        FormData hData = new FormData ();
        hData.left = new FormAttachment (0, 10);
        hData.top = new FormAttachment (0, 5);
        hData.right = new FormAttachment (100, 0);
        hData.height = 20;
        header.setLayoutData (hData);

        // Table group A
        Group groupA = new Group (shell, SWT.NONE);
        groupA.setText (resources.getString ("Edit.TeamA"));
        // Team A takes the left half less 2 px at each side, from under the heading to 40 px above
        // the bottom. Team B mirrors it on the right half, leaving a 4 px gap at the 50 % line.
        FormData tAData = new FormData ();
        tAData.left = new FormAttachment (0, 2);
        tAData.top = new FormAttachment (header, 0);
        tAData.right = new FormAttachment (50, -2);
        tAData.bottom = new FormAttachment (100, -40);
        groupA.setLayoutData (tAData);
        groupA.setLayout (new FillLayout ());

        // Table group B
        Group groupB = new Group (shell, SWT.NONE);
        groupB.setText (resources.getString ("Edit.TeamB"));
        FormData tBData = new FormData ();
        tBData.left = new FormAttachment (50, 2);
        tBData.top = new FormAttachment (header, 0);
        tBData.right = new FormAttachment (100, -2);
        tBData.bottom = new FormAttachment (100, -40);
        groupB.setLayoutData (tBData);
        groupB.setLayout (new FillLayout ());

        // Button bar
        final Composite bar = new Composite (shell, SWT.NONE);
        FormData bData = new FormData ();
        // The bar starts where group A ends, so it gets the 40 px strip both groups leave free at
        // the bottom.
        bData.top = new FormAttachment (groupA);
        bData.bottom = new FormAttachment (100, 0);
        bData.left = new FormAttachment (0, 0);
        bData.right = new FormAttachment (100, 0);
        bar.setLayoutData (bData);
        bar.setLayout (new FormLayout ());

        // OK button
        final Button okButton = new Button (bar, SWT.PUSH);
        okButton.setText (resources.getString ("OKButton"));
        FormData oData = new FormData ();
        oData.top = new FormAttachment (0, 4);
        oData.bottom = new FormAttachment (100, -4);
        oData.left = new FormAttachment (0, 20);
        // OK runs from 20 px in to 10 px short of the middle, and Cancel from 10 px past the
        // middle to 20 px short of the right edge. In a 600 px wide bar each button is therefore
        // 270 px wide (20..290 and 310..580).
        oData.right = new FormAttachment (50, -10);
        okButton.setLayoutData (oData);
        // Pressing Enter in the dialog triggers OK.
        shell.setDefaultButton (okButton);
        okButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onOK ();
            }
        });

        // Cancel button
        final Button cancelButton = new Button (bar, SWT.PUSH);
        cancelButton.setText (resources.getString ("CancelButton"));
        FormData caData = new FormData ();
        caData.top = new FormAttachment (0, 4);
        caData.bottom = new FormAttachment (100, -4);
        caData.left = new FormAttachment (50, 10);
        caData.right = new FormAttachment (100, -20);
        cancelButton.setLayoutData (caData);
        cancelButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Cancel closes without calling onOK, so the checked rows are not passed on.
                shell.dispose ();
            }
        });

        // Table A
        tableA = new Table (groupA, SWT.CHECK | SWT.FULL_SELECTION);
        final TableColumn colA = new TableColumn (tableA, SWT.NONE);
        // Resizing the table stretches its only column to the full client width, so rows span the
        // table without horizontal scrolling. The column is created with no text and no width and
        // takes its size only from this listener.
        tableA.addControlListener (new ControlAdapter () {
            @Override
            public void controlResized (ControlEvent e) {
                colA.setWidth (tableA.getClientArea ().width);
            }
        });

        // Table B
        tableB = new Table (groupB, SWT.CHECK | SWT.FULL_SELECTION);
        final TableColumn colB = new TableColumn (tableB, SWT.NONE);
        // Same column sizing for team B's table.
        tableB.addControlListener (new ControlAdapter () {
            @Override
            public void controlResized (ControlEvent e) {
                colB.setWidth (tableB.getClientArea ().width);
            }
        });
    }

    /**
     * Open the shell
     */
    @Override
    public boolean open () {
        // Passes a 600 by 400 point as the first argument to the GenericWindow open and null in
        // the second position, where the history window passes a size.
        return super.open (new Point (600, 400), null, false, null);
    }

    /**
     * Should be overridden in order to validate and confirm the changes in the window
     */
    protected void onOK () {

    }
}

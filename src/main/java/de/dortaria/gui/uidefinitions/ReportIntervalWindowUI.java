/*
 * Lays out a modal dialog for choosing a report interval from three radio options: the entire
 * range, one quarter picked from a read-only combo, or a span between two time pickers. Selecting
 * an option calls onTypeChange, which enables only the inputs that option needs. OK forwards to
 * the onOK hook, empty here, and Cancel disposes the shell. The combo is created empty and no
 * radio button starts selected, so both are left to a subclass.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Report interval window base
 */
public abstract class ReportIntervalWindowUI extends GenericWindow {

    /**
     * Read-only quarter selector, enabled only while the second option is chosen.
     */
    protected Combo    quarterCombo;
    /**
     * Time pickers bounding the interval, enabled only for the third option.
     */
    protected DateTime fromText, toText;
    /**
     * Options in order: entire range, one quarter, custom interval; their numbers 1 to 3 are what
     * onTypeChange receives.
     */
    protected Button   radioButton1, radioButton2, radioButton3;

    /**
     * Constructor
     * 
     * @param parent parent shell instance
     * @param resources resource bundle
     */
    public ReportIntervalWindowUI (Shell parent, ResourceBundle resources) {
        super (parent, resources);

        shell = new Shell (parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }

    /**
     * Initialize the UI components
     */
    @Override
    public void initGUI () {
        // Interval group
        final Group intervalGroup = new Group (shell, SWT.NONE);
        intervalGroup.setText (resources.getString ("Boxscore.Title"));
        FormData gData = new FormData ();
        gData.top = new FormAttachment (0, 2);
        gData.left = new FormAttachment (0, 2);
        gData.right = new FormAttachment (100, -2);
        gData.bottom = new FormAttachment (100, -40);
        intervalGroup.setLayoutData (gData);
        // Four columns let the last row hold radio button, picker, dash and picker. The heading
        // and the first option span all four columns.
        GridLayout gLayout = new GridLayout (4, false);
        gLayout.marginWidth = 20;
        gLayout.marginHeight = 20;
        gLayout.horizontalSpacing = 5;
        gLayout.verticalSpacing = 20;
        intervalGroup.setLayout (gLayout);

        // Button bar
        final Composite bar = new Composite (shell, SWT.NONE);
        FormData bData = new FormData ();
        // The bar fills the 40 px strip the group leaves at the bottom.
        bData.top = new FormAttachment (intervalGroup);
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
                // Cancel closes without calling onOK.
                shell.dispose ();
            }
        });

        // Interval
        Label intervalText = new Label (intervalGroup, SWT.NONE);
        intervalText.setText (resources.getString ("Boxscore.Select"));
        GridData indata = new GridData ();
        indata.horizontalSpan = 4;
        intervalText.setLayoutData (indata);
        // Bold 10 pt heading in the family of the system font's first FontData.
        intervalText.setFont (loadFont ("bold", new FontData (display.getSystemFont ().getFontData ()[0].getName (), 10, SWT.BOLD)));
        // All three radio buttons share the group as parent, so SWT keeps at most one of them
        // selected.
        radioButton1 = new Button (intervalGroup, SWT.RADIO);
        radioButton1.setText (resources.getString ("Boxscore.Entire"));
        GridData rData = new GridData ();
        rData.horizontalSpan = 4;
        radioButton1.setLayoutData (rData);
        radioButton1.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onTypeChange (1);
            }
        });
        radioButton2 = new Button (intervalGroup, SWT.RADIO);
        radioButton2.setText (resources.getString ("Boxscore.OneQ"));
        radioButton2.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onTypeChange (2);
            }
        });
        // Second row: the radio button fills column one, and the combo spans the other three
        // columns and stretches horizontally.
        quarterCombo = new Combo (intervalGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        quarterCombo.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
        ((GridData) quarterCombo.getLayoutData ()).horizontalSpan = 3;
        radioButton3 = new Button (intervalGroup, SWT.RADIO);
        radioButton3.setText (resources.getString ("Boxscore.Interval"));
        radioButton3.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onTypeChange (3);
            }
        });
        // SWT.TIME with SWT.LONG shows hours, minutes and seconds. Each picker asks for at least
        // 100 px and takes a share of any spare width.
        fromText = new DateTime (intervalGroup, SWT.BORDER | SWT.TIME | SWT.LONG);
        fromText.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
        ((GridData) fromText.getLayoutData ()).widthHint = 100;
        // Dash between the two pickers; with radioButton3 and both pickers it fills the four cells
        // of the last row.
        new Label (intervalGroup, SWT.NONE).setText ("-");
        toText = new DateTime (intervalGroup, SWT.BORDER | SWT.TIME | SWT.LONG);
        toText.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
        ((GridData) toText.getLayoutData ()).widthHint = 100;
    }

    /**
     * Open the shell
     */
    @Override
    public boolean open () {
        // Passes a 400 by 270 point to the GenericWindow open.
        return super.open (new Point (400, 270), null, false, null);
    }

    /**
     * Should be overridden in order to validate and confirm the changes in the window
     */
    protected void onOK () {

    }

    /**
     * Enable only the inputs belonging to the selected interval type
     * 
     * @param index selected interval type (2 => one quarter, 3 => time interval)
     */
    private void onTypeChange (int index) {
        // For example, index 1 disables the combo and both pickers, 2 enables only the combo, and
        // 3 enables only the two pickers. initGUI never calls this method, so all inputs stay
        // enabled until the first radio selection.
        quarterCombo.setEnabled (index == 2);
        fromText.setEnabled (index == 3);
        toText.setEnabled (index == 3);
    }
}

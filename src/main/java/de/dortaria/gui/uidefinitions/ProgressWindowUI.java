/*
 * Provides a modal wait dialog that the user cannot close from the title bar: an indeterminate
 * progress bar below a text label, and a Cancel button that forwards to the onCancel hook, which
 * does nothing here. The label starts empty and is exposed together with the bar through protected
 * fields, so setting the message and closing the dialog are left to a subclass.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress window base (user interface)
 */
public abstract class ProgressWindowUI extends GenericWindow {

    /**
     * Message line above the progress bar; it is created without text.
     */
    protected Label       label;
    protected ProgressBar progressBar;

    /**
     * Constructor
     * 
     * @param parent parent shell instance
     * @param resources resource bundle
     */
    public ProgressWindowUI (Shell parent, ResourceBundle resources) {
        super (parent, resources);

        // The close listener is registered in the constructor, before initGUI, so the veto holds
        // from the moment the shell exists. Clearing doit on every Close event ignores title-bar
        // and keyboard close requests, and the dialog can then only be disposed from code.
        shell = new Shell (parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        // The window cannot be closed by the user
        shell.addListener (SWT.Close, new Listener () {
            @Override
            public void handleEvent (Event event) {
                if (event.type == SWT.Close) {
                    event.doit = false;
                }
            }
        });
    }

    /**
     * Initialize the UI components
     */
    @Override
    public void initGUI () {
        // The upper 70 % of the shell holds the label and progress bar inside 15 px margins; the
        // lower 30 % is a bordered button bar.
        final Composite cBar = new Composite (shell, SWT.NONE);
        FormData cData = new FormData ();
        cData.top = new FormAttachment (0, 0);
        cData.right = new FormAttachment (100, 0);
        cData.left = new FormAttachment (0, 0);
        cData.bottom = new FormAttachment (70, 0);
        cBar.setLayoutData (cData);
        FormLayout cLayout = new FormLayout ();
        cLayout.marginWidth = 15;
        cLayout.marginHeight = 15;
        cBar.setLayout (cLayout);

        final Composite buttonBar = new Composite (shell, SWT.BORDER);
        FormData bData = new FormData ();
        bData.top = new FormAttachment (70, 0);
        bData.bottom = new FormAttachment (100, 0);
        bData.left = new FormAttachment (0, 0);
        bData.right = new FormAttachment (100, 0);
        buttonBar.setLayoutData (bData);
        buttonBar.setLayout (new FormLayout ());
        final Button cancelButton = new Button (buttonBar, SWT.PUSH);
        cancelButton.setText (resources.getString ("CancelButton"));
        FormData caData = new FormData ();
        caData.top = new FormAttachment (0, 5);
        caData.bottom = new FormAttachment (100, -5);
        // Cancel is right-aligned and 85 px wide: its left edge sits 100 px and its right edge 15
        // px from the bar's right side, with 5 px free above and below.
        caData.left = new FormAttachment (100, -100);
        caData.right = new FormAttachment (100, -15);
        cancelButton.setLayoutData (caData);
        // Cancel is the default button, so pressing Enter requests cancellation.
        shell.setDefaultButton (cancelButton);
        cancelButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                onCancel ();
            }
        });

        label = new Label (cBar, SWT.NONE);
        FormData dData = new FormData ();
        dData.top = new FormAttachment (0, 0);
        dData.left = new FormAttachment (0, 0);
        dData.right = new FormAttachment (100, 0);
        label.setLayoutData (dData);

        // The indeterminate style animates without a value, so no percentage has to be reported;
        // the bar sits 15 px below the label and spans the full width.
        progressBar = new ProgressBar (cBar, SWT.INDETERMINATE);
        FormData progressBarData = new FormData ();
        progressBarData.top = new FormAttachment (label, 15);
        progressBarData.left = new FormAttachment (0, 0);
        progressBarData.right = new FormAttachment (100, 0);
        progressBar.setLayoutData (progressBarData);
    }

    /**
     * Open the shell
     */
    @Override
    public boolean open () {
        // Passes a 400 by 150 point and the Main.Wait resource text to the GenericWindow open.
        return super.open (new Point (400, 150), null, false, resources.getString ("Main.Wait"));
    }

    /**
     * Should be overridden in order to cancel the current operation
     */
    protected void onCancel () {

    }
}

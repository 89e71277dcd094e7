/*
 * Shows a title in a progress dialog; cancelling sends SWT.CANCEL to the given notifier, if there
 * is one, and then disposes the shell.
 */
package de.dortaria.gui.windows;

import de.dortaria.gui.EventNotifier;
import de.dortaria.gui.uidefinitions.ProgressWindowUI;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ProgressWindow extends ProgressWindowUI {

    private String        title;
    private EventNotifier cancelNotifier;
    
    public ProgressWindow(Shell parent, String title, EventNotifier cancelNotifier) {
        super(parent, ResourceBundle.getBundle("Translations"));
        this.title = title;
        this.cancelNotifier = cancelNotifier;
    }

    @Override
    public void loadData() throws Exception {
        label.setText(title);
    }

    @Override
    protected void onCancel() {
        // With no notifier the window only closes.
        if (cancelNotifier != null) {
            cancelNotifier.eventOccured(SWT.CANCEL);
        }
        shell.dispose();
    }
}

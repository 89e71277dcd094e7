/*
 * Builds a modal dialog in which the user picks a report type from a column of radio buttons, with
 * an OK/Cancel bar along the bottom. Each radio button carries its `GenericReport.ReportType`
 * constant as widget data. Subclasses override `onOK` and can read `radioButtons` to find the
 * chosen type. The list stays empty until `initGUI` has built the widgets on the shell that the
 * constructor creates.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.reports.GenericReport;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Window to select the report type in the start dialog.
 */
public abstract class ReportTypeWindowUI extends GenericWindow {

    /**
     * The list of all buttons to select the report type.
     */
    protected List<Button> radioButtons;

    /**
     * Creates a new ReportTypeWindowUI instance.
     *
     * @param parentShell the parent shell
     * @param resources the ResourceBundle to retrieve all translations
     */
    public ReportTypeWindowUI(Shell parentShell,
                                 ResourceBundle resources) {

        // Java requires the super call first. The shell is then replaced with a dialog-trimmed,
        // application-modal child of `parentShell`, which blocks input to the parent while it is
        // open.
        super(parentShell, resources);
        this.shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        this.radioButtons = new ArrayList<Button>();
    }


    @Override
    public void initGUI() {
        // The bar spans the full width and is pinned to the shell bottom (100%) at a fixed 40 px
        // height. The report type group attaches its bottom edge to this bar.
        Composite bottomContainer = new Composite(this.shell, SWT.NONE);
        FormData bottomContainerFormData = new FormData();
        bottomContainerFormData.bottom = new FormAttachment(100, 0);
        bottomContainerFormData.height = 40;
        bottomContainerFormData.left = new FormAttachment(0, 0);
        bottomContainerFormData.right = new FormAttachment(100, 0);
        bottomContainer.setLayoutData(bottomContainerFormData);
        bottomContainer.setLayout(new FormLayout());


        // OK Button
        Button OKButton = new Button(bottomContainer, SWT.PUSH);
        OKButton.setText(this.resources.getString("OKButton"));
        FormData OKFormData = new FormData();
        // Insets of 4 px top and bottom inside the 40 px bar leave a 32 px tall button.
        // Horizontally it runs from 20 px in to 10 px left of the centre.
        OKFormData.top = new FormAttachment(0, 4);
        OKFormData.bottom = new FormAttachment(100, -4);
        OKFormData.left = new FormAttachment(0, 20);
        OKFormData.right = new FormAttachment(50, -10);
        OKButton.setLayoutData(OKFormData);
        // Pressing Enter in the dialog triggers OK.
        shell.setDefaultButton(OKButton);
        OKButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                onOK();
            }
        });

        // Cancel Button
        Button cancelButton = new Button(bottomContainer, SWT.PUSH);
        cancelButton.setText(this.resources.getString("CancelButton"));
        FormData cancelFormData = new FormData();
        cancelFormData.top = new FormAttachment(0, 4);
        cancelFormData.bottom = new FormAttachment(100, -4);
        // This mirrors the OK button, leaving a 20 px gap between the two buttons around the
        // centre.
        cancelFormData.left = new FormAttachment(50, 10);
        cancelFormData.right = new FormAttachment(100, -20);
        cancelButton.setLayoutData(cancelFormData);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Cancel only closes the shell; `onOK` is not called.
                shell.dispose();
            }
        });

        // group to hold components
        Group reportTypeGroup = new Group(this.shell, SWT.NONE);
        reportTypeGroup.setText(this.resources.getString("Start.SelectReportType"));
        FormData reportTypeGroupFormData = new FormData();
        reportTypeGroupFormData.top = new FormAttachment(0, 4);
        reportTypeGroupFormData.left = new FormAttachment(0, 4);
        reportTypeGroupFormData.right = new FormAttachment(100, -4);
        // The group fills the space from 4 px below the top down to 4 px above the button bar.
        reportTypeGroupFormData.bottom = new FormAttachment(bottomContainer, -4);
        reportTypeGroup.setLayoutData(reportTypeGroupFormData);
        // A single column of equal-width cells, with 20 px side margins.
        GridLayout reportTypeGroupLayout = new GridLayout(1, true);
        reportTypeGroupLayout.marginLeft = 20;
        reportTypeGroupLayout.marginRight = 20;
        reportTypeGroup.setLayout(reportTypeGroupLayout);

        // One radio button is created per enum constant, in declaration order. Radio buttons
        // sharing this group are mutually exclusive, and none is selected here. The label key is
        // "Main." plus the constant's `toString`; a missing key makes `getString` throw
        // `MissingResourceException`.
        for (GenericReport.ReportType type : GenericReport.ReportType.values()) {
            Button radioButton = new Button(reportTypeGroup, SWT.RADIO);
            radioButton.setText(this.resources.getString("Main." + type.toString()));
            // The constant is stored on the button so a subclass can map the selected button back
            // to its report type.
            radioButton.setData(type);
            this.radioButtons.add(radioButton);
        }
    }

    @Override
    public boolean open() {
        // Opens with a 300 by 300 point, null and false for the other arguments, and the
        // `AppTitle` text.
        return super.open(
                new Point(300, 300),
                null,
                false,
                this.resources.getString("AppTitle"));
    }

    /**
     * Is called when the OK button is pressed.
     */
    protected void onOK() {

    }
}

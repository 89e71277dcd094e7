/*
 * Lays out a modal dialog for confirming statistics before they are sent. It stacks a score group
 * (team labels and two large score fields), a spectators group, and a name-and-contacts group
 * above a Send/Cancel bar. `initGUI` creates every widget field, so those fields are null before
 * it runs; the team labels are left without text for a subclass to fill. Send is the default
 * button and calls the overridable `onSend`, where a subclass reads the fields. Cancel disposes
 * the shell without calling it.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The window to confirm the scores and contacts for the statistics
 * that shall be sent.
 */
public abstract class SendStatisticsWindowUI extends GenericWindow {

    /**
     * The text field to show the score of team A.
     */
    protected Text scoreAText;

    /**
     * The text field to show the score of team B.
     */
    protected Text scoreBText;

    /**
     * The text field to hold the name of the submitter.
     */
    protected Text nameText;

    /**
     * The text field to hold the contact information of the submitter.
     */
    protected Text contactsText;

    /**
     * The text field to hold the spectators.
     */
    protected Text spectatorsText;

    /**
     * The label for team A.
     */
    protected Label teamALabel;

    /**
     * The label for team B.
     */
    protected Label teamBLabel;


    /**
     * Creates a new SendStatisticsWindowUI instance.
     * @param parentShell the parent shell
     * @param resources the ResourceBundle to retrieve all translations
     */
    public SendStatisticsWindowUI(Shell parentShell,
                                 ResourceBundle resources) {
        // Java requires the super call first. The shell is then replaced with a dialog-trimmed,
        // application-modal child of `parentShell`, so the parent is blocked while the dialog is
        // open.
        super(parentShell, resources);
        this.shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }

    @Override
    public void initGUI() {

        // Both fonts come from the inherited `loadFont` under the names "bold" and "huge": 10 pt
        // bold Arial for the labels and 28 pt bold Arial for the score digits.
        Font boldFont = loadFont("bold", new FontData("Arial", 10, SWT.BOLD));
        Font hugeFont = loadFont("huge", new FontData("Arial", 28, SWT.BOLD));

        // create controls to hold the score
        Group scoreGroup = new Group(this.shell, SWT.NONE);
        scoreGroup.setText(this.resources.getString("SendStats.Confirm"));
        FormData scoreGroupFormData = new FormData();
        scoreGroupFormData.left = new FormAttachment(0, 4);
        scoreGroupFormData.top = new FormAttachment(0, 0);
        scoreGroupFormData.right = new FormAttachment(100, -4);
        // The score group takes the top 45% of the shell, less 4 px. The spectators group and then
        // the name group attach below it in turn.
        scoreGroupFormData.bottom = new FormAttachment(45, -4);
        scoreGroup.setLayoutData(scoreGroupFormData);
        scoreGroup.setLayout(new FormLayout());

        // A wrapping label with a fixed 40 px height, so the intro text can break across lines
        // within that height.
        Label topLabel = new Label(scoreGroup, SWT.WRAP);
        topLabel.setText(this.resources.getString("SendStats.Top"));
        topLabel.setFont(boldFont);
        FormData topFormData = new FormData();
        topFormData.left = new FormAttachment(0, 20);
        topFormData.top = new FormAttachment(0, 10);
        topFormData.right = new FormAttachment(100, -10);
        topFormData.height = 40;
        topLabel.setLayoutData(topFormData);

        // No text is set here. The two team labels split the group at the centre, each keeping 10
        // px clear of the middle and the sides, 10 px below the intro label.
        this.teamALabel = new Label(scoreGroup, SWT.CENTER);
        this.teamALabel.setFont(boldFont);
        FormData teamALabelFormData = new FormData();
        teamALabelFormData.left = new FormAttachment(0, 10);
        teamALabelFormData.top = new FormAttachment(topLabel, 10);
        teamALabelFormData.right = new FormAttachment(50, -10);
        teamALabelFormData.height = 25;
        this.teamALabel.setLayoutData(teamALabelFormData);

        this.teamBLabel = new Label(scoreGroup, SWT.CENTER);
        this.teamBLabel.setFont(boldFont);
        FormData teamBLabelFormData = new FormData();
        teamBLabelFormData.left = new FormAttachment(50, 10);
        teamBLabelFormData.top = new FormAttachment(topLabel, 10);
        teamBLabelFormData.right = new FormAttachment(100, -10);
        teamBLabelFormData.height = 25;
        this.teamBLabel.setLayoutData(teamBLabelFormData);

        this.scoreAText = new Text(scoreGroup, SWT.CENTER| SWT.BORDER);
        FormData scoreATextFormData = new FormData();
        // The field is 90 px wide, centred on the 25% line of the group. For example, in a 492 px
        // wide group, 25% is 123, so it spans 78 to 168 px.
        scoreATextFormData.left = new FormAttachment(25, -45);
        scoreATextFormData.top = new FormAttachment(this.teamALabel, 5);
        scoreATextFormData.right = new FormAttachment(25, 45);
        scoreATextFormData.height = 45;
        this.scoreAText.setLayoutData(scoreATextFormData);
        this.scoreAText.setFont(hugeFont);
        // The three-character limit only caps the length; no numeric check is applied here.
        this.scoreAText.setTextLimit(3);

        this.scoreBText = new Text(scoreGroup, SWT.CENTER| SWT.BORDER);
        FormData scoreBTextFormData = new FormData();
        // Same 90 px box as team A, centred on the 75% line instead.
        scoreBTextFormData.left = new FormAttachment(75, -45);
        scoreBTextFormData.top = new FormAttachment(this.teamBLabel, 5);
        scoreBTextFormData.right = new FormAttachment(75, 45);
        scoreBTextFormData.height = 45;
        this.scoreBText.setLayoutData(scoreBTextFormData);
        this.scoreBText.setFont(hugeFont);
        this.scoreBText.setTextLimit(3);

        // create controls to hold the spectators
        Group spectatorsGroup = new Group(this.shell, SWT.NONE);
        spectatorsGroup.setText(this.resources.getString("Edit.Spectators"));
        FormData spectatorsFormData = new FormData();
        spectatorsFormData.left = new FormAttachment(0, 4);
        // This group sits directly under the score group at a fixed 40 px height.
        spectatorsFormData.top = new FormAttachment(scoreGroup, 0);
        spectatorsFormData.right = new FormAttachment(100, -4);
        spectatorsFormData.height = 40;
        spectatorsGroup.setLayoutData(spectatorsFormData);
        // Two columns of unequal width: a label with a 150 px width hint, and a text field that
        // fills the remaining width.
        GridLayout spectatorsLayout = new GridLayout(2, false);
        spectatorsLayout.marginHeight = 10;
        spectatorsLayout.marginWidth = 20;
        spectatorsLayout.horizontalSpacing = 20;
        spectatorsLayout.verticalSpacing = 10;
        spectatorsGroup.setLayout(spectatorsLayout);
        Label spectatorsLabel = new Label(spectatorsGroup, SWT.NONE);
        spectatorsLabel.setLayoutData(new GridData(150, SWT.DEFAULT));
        spectatorsLabel.setText(this.resources.getString("Edit.Spectators"));
        this.spectatorsText = new Text(spectatorsGroup, SWT.BORDER);
        this.spectatorsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        // create controls to enter your name and contact information
        Group nameAndContactGroup = new Group(this.shell, SWT.NONE);
        nameAndContactGroup.setText(this.resources.getString("SendStats.NameAndContacts"));
        FormData nameAndContactFormData = new FormData();
        nameAndContactFormData.left = new FormAttachment(0, 4);
        nameAndContactFormData.top = new FormAttachment(spectatorsGroup, 0);
        nameAndContactFormData.right = new FormAttachment(100, -4);
        // This group stretches from the spectators group down to 50 px above the shell bottom. The
        // last 50 px are left for the button bar.
        nameAndContactFormData.bottom = new FormAttachment(100, -50);
        nameAndContactGroup.setLayoutData(nameAndContactFormData);
        GridLayout nameAndContactGroupLayout = new GridLayout(2, false);
        nameAndContactGroupLayout.marginHeight = 10;
        nameAndContactGroupLayout.marginWidth = 20;
        nameAndContactGroupLayout.horizontalSpacing = 20;
        nameAndContactGroupLayout.verticalSpacing = 10;
        nameAndContactGroup.setLayout(nameAndContactGroupLayout);
        Label nameLabel = new Label(nameAndContactGroup, SWT.NONE);
        nameLabel.setLayoutData(new GridData(150, SWT.DEFAULT));
        nameLabel.setText(this.resources.getString("SendStats.Name"));
        this.nameText = new Text(nameAndContactGroup, SWT.BORDER);
        this.nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Name and contacts are each capped at 200 characters.
        this.nameText.setTextLimit(200);
        Label contactLabel = new Label(nameAndContactGroup, SWT.WRAP);
        contactLabel.setLayoutData(new GridData(150, SWT.DEFAULT));
        contactLabel.setText(this.resources.getString("SendStats.Contacts"));
        // The contacts field is multi-line and wrapping, with a 50 px height hint so several lines
        // fit.
        this.contactsText = new Text(nameAndContactGroup, SWT.MULTI | SWT.BORDER|SWT.WRAP);
        GridData contactFormData = new GridData(GridData.FILL_HORIZONTAL);
        contactFormData.heightHint = 50;
        this.contactsText.setLayoutData(contactFormData);
        this.contactsText.setTextLimit(200);

        // bottom button bar to hold the buttons
        Composite buttonComposite = new Composite(this.shell, SWT.BORDER);
        FormData buttonCompositeFormData = new FormData();
        // With no offset, the bar's top meets the name group's bottom, and it runs to the shell
        // bottom.
        buttonCompositeFormData.top = new FormAttachment(nameAndContactGroup);
        buttonCompositeFormData.bottom = new FormAttachment(100, 0);
        buttonCompositeFormData.left = new FormAttachment(0, 0);
        buttonCompositeFormData.right = new FormAttachment(100, 0);
        buttonComposite.setLayoutData(buttonCompositeFormData);
        buttonComposite.setLayout(new FormLayout());

        // send button
        Button sendButton = new Button(buttonComposite, SWT.PUSH);
        sendButton.setText(this.resources.getString("SendStats.Send"));
        FormData sendFormData = new FormData();
        sendFormData.top = new FormAttachment(0, 4);
        sendFormData.bottom = new FormAttachment(100, -4);
        // Send is 200 px wide and ends 10 px left of the centre. Cancel mirrors it on the right,
        // so the pair is centred with a 20 px gap.
        sendFormData.left = new FormAttachment(50, -210);
        sendFormData.right = new FormAttachment(50, -10);
        sendButton.setLayoutData(sendFormData);
        // Pressing Enter triggers Send.
        shell.setDefaultButton(sendButton);
        sendButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The default `onSend` does nothing; subclasses supply the sending logic.
                onSend();
            }
        });

        // cancel button
        Button cancelButton = new Button(buttonComposite, SWT.PUSH);
        cancelButton.setText(this.resources.getString("CancelButton"));
        FormData cancelFormData = new FormData();
        cancelFormData.top = new FormAttachment(0, 4);
        cancelFormData.bottom = new FormAttachment(100, -4);
        cancelFormData.left = new FormAttachment(50, 10);
        cancelFormData.right = new FormAttachment(50, 210);
        cancelButton.setLayoutData(cancelFormData);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Cancel closes the dialog, and the entered values are not read.
                shell.dispose();
            }
        });

    }

    /**
     * Is called when the send button is pressed.
     */
    protected void onSend() {

    }

    @Override
    public boolean open() {
        // Opens with a 500 by 430 point, null and false for the other arguments, and the
        // `SendStats.Title` text.
        return super.open(
                new Point(500, 430),
                null,
                false,
                this.resources.getString("SendStats.Title"));
    }
}

/*
 * Builds a small borderless, always-on-top, light-yellow popup for a video event. A group at the
 * top shows the event text in eventLabel, below it an adjustment field with an up/down control,
 * and along the bottom a row of play, pin and close buttons. The buttons call empty hooks that
 * subclasses override, and subclasses work with eventLabel, adjText and pinButton through
 * protected fields. open shows the popup at a fixed 300×160 point with center turned off.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.UpDownButton;
import de.dortaria.gui.components.UpDownListener;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class VideoEventWindowUI extends GenericWindow {

    protected Label eventLabel;
    protected Text adjText;
    protected Button pinButton;

    public VideoEventWindowUI(Shell parent, ResourceBundle res) {
        super(parent, res);
        // The popup is given no DIALOG_TRIM, so it has no title bar, while ON_TOP keeps it above
        // other windows.
        this.shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.ON_TOP | SWT.BORDER);
        shell.setBackground(loadColor("lightyellow", new RGB(245,245,190)));
        // Turns off the inherited center flag that GenericWindow uses.
        this.center = false;
    }

    public void initGUI() {
        Button playButton = new Button(shell, SWT.PUSH);
        playButton.setImage(loadImage("play", "play.png"));
        FormData playButtonData = new FormData();
        playButtonData.bottom = new FormAttachment(100, 0);
        playButtonData.left = new FormAttachment(0, 0);
        // The three buttons divide the bottom edge at 33% and 66% into roughly equal thirds, each
        // 50 px high.
        playButtonData.right = new FormAttachment(33,0);
        playButtonData.height = 50;
        playButton.setLayoutData(playButtonData);
        playButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onPlay();
            }
        });

        pinButton = new Button(shell, SWT.PUSH);
        pinButton.setImage(loadImage("pin", "pin.png"));
        FormData pinButtonData = new FormData();
        pinButtonData.bottom = new FormAttachment(100, 0);
        pinButtonData.left = new FormAttachment(33, 0);
        pinButtonData.right = new FormAttachment(66, 0);
        pinButtonData.height = 50;
        pinButton.setLayoutData(pinButtonData);
        pinButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onPin();
            }
        });

        Button closeButton = new Button(shell, SWT.PUSH);
        closeButton.setImage(loadImage("close", "close.png"));
        FormData closeButtonData = new FormData();
        closeButtonData.bottom = new FormAttachment(100, 0);
        closeButtonData.left = new FormAttachment(66, 0);
        closeButtonData.right = new FormAttachment(100, 0);
        closeButtonData.height = 50;
        closeButton.setLayoutData(closeButtonData);
        closeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onClose();
            }
        });

        Group grpEventInfo = new Group(shell, SWT.NONE);
        FormData grpEventInfoData = new FormData();
        grpEventInfoData.top = new FormAttachment(0, 0);
        grpEventInfoData.left = new FormAttachment(0, 0);
        grpEventInfoData.right = new FormAttachment(100, 0);
        grpEventInfoData.height = 50;
        grpEventInfo.setLayoutData(grpEventInfoData);
        grpEventInfo.setText(resources.getString("Action.ActionInfo"));
        // FillLayout makes eventLabel fill the 50 px info group. Backgrounds are copied from the
        // shell explicitly so that the group and label match the yellow colour.
        grpEventInfo.setLayout(new FillLayout());
        grpEventInfo.setBackground(shell.getBackground());

        eventLabel = new Label(grpEventInfo, SWT.NONE);
        eventLabel.setBackground(shell.getBackground());
        
        Label lblAdjustment = new Label(shell, SWT.NONE);
        lblAdjustment.setText(resources.getString("Video.Adjustment"));
        FormData lblAdjustmentData = new FormData();
        lblAdjustmentData.top = new FormAttachment(grpEventInfo, 10);
        lblAdjustmentData.left = new FormAttachment(0, 5);
        lblAdjustmentData.height = 20;
        lblAdjustmentData.width = 200;
        lblAdjustment.setLayoutData(lblAdjustmentData);
        lblAdjustment.setBackground(shell.getBackground());

        // The up/down control is right-aligned 5 px from the edge and 20 px wide, and the
        // adjustment field is attached to its left side.
        UpDownButton adjUpDown = new UpDownButton(shell);

        FormData adjUpDownData = new FormData();
        adjUpDownData.top = new FormAttachment(grpEventInfo, 5);
        adjUpDownData.width = 20;
        adjUpDownData.right = new FormAttachment(100, -5);
        adjUpDownData.height = 24;
        adjUpDown.setLayoutData(adjUpDownData);

        adjText = new Text(shell, SWT.BORDER);
        adjText.setText("0");
        final FormData adjTextData = new FormData();
        adjTextData.top = new FormAttachment(grpEventInfo, 5);
        adjTextData.width = 50;
        // The attachment uses adjUpDown.getComponent() as its anchor, because FormAttachment takes
        // a Control.
        adjTextData.right = new FormAttachment(adjUpDown.getComponent(), 0);
        adjTextData.height = 20;
        adjText.setLayoutData(adjTextData);

        // The listener is attached only after adjText exists, because it is built with that field.
        // Done earlier, it would receive null.
        adjUpDown.setUpDownListener(new UpDownListener(adjText));
    }

    public boolean open() {
        // Passes a fixed 300×160 point and fixed arguments to GenericWindow.open, and returns its
        // result.
        return super.open(new Point(300, 160), null, false, null);
    }

    /**
     * Empty hooks called by the pin, close and play buttons. In this class the close button does
     * not dispose the shell by itself.
     */
    protected void onPin() {
    }

    protected void onClose() {
    }

    protected void onPlay() {
    }
}

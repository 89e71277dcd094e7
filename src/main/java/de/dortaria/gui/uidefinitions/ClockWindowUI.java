/*
 * Builds a modal dialog for entering minutes and seconds, and leaves value handling to subclasses
 * through onOK, onMinutesAdjusted and onSecondsAdjusted. The constructor creates the
 * application-modal shell and loads the clock font. initGUI lays out two two-character fields on
 * either side of a colon label, each with its own up/down buttons, above a row with OK and Cancel.
 * Both fields share one key listener that lets through only digits and a few editing keys. open
 * registers a display filter that maps Ctrl or Alt with Page-Up/Page-Down to the adjust hooks,
 * then delegates to the superclass's open. dispose removes that filter again.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.GenericWindow;
import de.dortaria.gui.components.UpDownButton;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class ClockWindowUI extends GenericWindow
{
    /**
     * Loaded once in the constructor and shared by the colon label and both fields.
     */
    private Font clockFont;
    
    /**
     * Protected so that subclass hooks can read the typed values and write adjusted ones back.
     */
    protected Text minutesText;
    protected Text secondsText;
    
    /**
     * Assigned in open and passed to removeFilter in dispose.
     */
    private KeyHandler keyHandler;
    
    public ClockWindowUI(final Shell parent, ResourceBundle r)
    {
        super(parent, r);
        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open.
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        clockFont = loadFont(
            "clock",
            new FontData("Courier New", 28, SWT.BOLD));
    }

    /**
     * This method initializes the dialogs GUI.
     * 
     */
    @Override
    public void initGUI()
    {
        final KeyAdapter clockKeyListener = new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Only the characters '0' to '9' keep doit true. The next statement re-allows
                // backspace, delete and the left and right arrows. For example, typing 'a' sets
                // doit false and nothing is inserted, while '7' is inserted.
                e.doit =
                    ((e.character >= '0') && (e.character <= '9')) ? true
                        : false;
                if ((e.character == '\b') || (e.character == SWT.DEL)
                    || (e.keyCode == SWT.ARROW_LEFT)
                    || (e.keyCode == SWT.ARROW_RIGHT)) e.doit = true;
            }
        };
        
        // Fills the shell except for the bottom 40 px, which the button composite below takes up.
        Group clockEditGroup = new Group(shell, SWT.NONE);
        clockEditGroup.setText(resources.getString("Main.EditClock"));
        FormData formDataClockEditGroup = new FormData();
        formDataClockEditGroup.top = new FormAttachment(0, 2);
        formDataClockEditGroup.left = new FormAttachment(0, 2);
        formDataClockEditGroup.right = new FormAttachment(100, -2);
        formDataClockEditGroup.bottom = new FormAttachment(100, -40);
        clockEditGroup.setLayoutData(formDataClockEditGroup);
        clockEditGroup.setLayout(new FormLayout());
        
        Composite buttons = new Composite(shell, SWT.NONE);
        FormData buttonsLayoutData = new FormData();
        buttonsLayoutData.top = new FormAttachment(clockEditGroup);
        buttonsLayoutData.bottom = new FormAttachment(100, 0);
        buttonsLayoutData.left = new FormAttachment(0, 0);
        buttonsLayoutData.right = new FormAttachment(100, 0);
        buttons.setLayoutData(buttonsLayoutData);
        buttons.setLayout(new FormLayout());
        
        // Create Ok
        Button buttonOk = new Button(buttons, SWT.PUSH);
        buttonOk.setText(resources.getString("OKButton"));
        FormData okButtonLayoutData = new FormData();
        okButtonLayoutData.top = new FormAttachment(0, 4);
        okButtonLayoutData.bottom = new FormAttachment(100, -4);
        // OK runs from 20 px inside the left edge to 10 px before the centre. Cancel mirrors it on
        // the right half.
        okButtonLayoutData.left = new FormAttachment(0, 20);
        okButtonLayoutData.right = new FormAttachment(50, -10);
        buttonOk.setLayoutData(okButtonLayoutData);
        // As the default button, OK is also triggered by the platform's default-button key.
        shell.setDefaultButton(buttonOk);
        buttonOk.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onOK();
            }
        });

        // Create Cancel
        Button buttonCancel = new Button(buttons, SWT.PUSH);
        buttonCancel.setText(resources.getString("CancelButton"));
        FormData cancelButtonLayoutData = new FormData();
        cancelButtonLayoutData.top = new FormAttachment(0, 4);
        cancelButtonLayoutData.bottom = new FormAttachment(100, -4);
        cancelButtonLayoutData.left = new FormAttachment(50, 10);
        cancelButtonLayoutData.right = new FormAttachment(100, -20);
        buttonCancel.setLayoutData(cancelButtonLayoutData);
        buttonCancel.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Closes the dialog without calling onOK, so the hooks receive no value.
                shell.dispose();
            }
        });
        
        // The colon is 20 px wide and starts 10 px left of centre, so it is centred. The minutes
        // field attaches its right edge to it and the seconds field its left edge.
        Label l = new Label(clockEditGroup, SWT.NONE);
        FormData clockSeparatorFormData = new FormData();
        clockSeparatorFormData.top = new FormAttachment(0, 15);
        clockSeparatorFormData.left = new FormAttachment(50, -10);
        clockSeparatorFormData.bottom = new FormAttachment(100, -15);
        clockSeparatorFormData.width = 20;
        l.setLayoutData(clockSeparatorFormData);
        l.setText(":");
        l.setFont(clockFont);
        
        minutesText = new Text(clockEditGroup, SWT.BORDER);
        org.eclipse.swt.layout.FormData minuteFormData = new org.eclipse.swt.layout.FormData();
        minuteFormData.top = new org.eclipse.swt.layout.FormAttachment(0, 15);
        minuteFormData.right = new org.eclipse.swt.layout.FormAttachment(l, 0);
        minuteFormData.bottom = new org.eclipse.swt.layout.FormAttachment(100, -15);
        minuteFormData.width = 45;
        minutesText.setLayoutData(minuteFormData);
        minutesText.setFont(clockFont);
        minutesText.setText("00");
        // Limits the field to two characters, so typing never makes it longer than the initial
        // "00".
        minutesText.setTextLimit(2);
        minutesText.addKeyListener(clockKeyListener);
        // Selecting all on focus and on mouse-down means a typed digit replaces the whole value
        // instead of being appended.
        minutesText.addFocusListener(new org.eclipse.swt.events.FocusAdapter()
        {
            public void focusGained(org.eclipse.swt.events.FocusEvent e)
            {
                minutesText.selectAll();
            }
        });
        minutesText.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                minutesText.selectAll();
            }
        });
        
        // Placed left of the minutes field and 40 px high, centred vertically. Each half passes +1
        // or -1 to onMinutesAdjusted.
        UpDownButton buttonMinutes = new UpDownButton(clockEditGroup);
        FormData formDataMinutesButtons = new FormData();
        formDataMinutesButtons.top = new FormAttachment(50, -20);
        formDataMinutesButtons.right = new FormAttachment(minutesText);
        formDataMinutesButtons.bottom = new FormAttachment(50, 20);
        formDataMinutesButtons.width = 20;
        buttonMinutes.setLayoutData(formDataMinutesButtons);
        buttonMinutes.setUpListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onMinutesAdjusted(1);
            }
        });
        buttonMinutes.setDownListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onMinutesAdjusted(-1);
            }
        });
        
        secondsText = new Text(clockEditGroup, SWT.BORDER);
        FormData secondFormData = new FormData();
        secondFormData.top = new FormAttachment(0, 15);
        secondFormData.left = new FormAttachment(l, 0);
        secondFormData.bottom = new FormAttachment(100, -15);
        secondFormData.width = 45;
        secondsText.setLayoutData(secondFormData);
        secondsText.setFont(clockFont);
        secondsText.setText("00");
        secondsText.setTextLimit(2);
        secondsText.addKeyListener(clockKeyListener);
        secondsText.addFocusListener(new org.eclipse.swt.events.FocusAdapter()
        {
            public void focusGained(org.eclipse.swt.events.FocusEvent e)
            {
                secondsText.selectAll();
            }
        });
        secondsText.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                secondsText.selectAll();
            }
        });
        
        // Mirrors the minutes buttons on the right of the seconds field and calls
        // onSecondsAdjusted.
        UpDownButton buttonSeconds = new UpDownButton(clockEditGroup);
        FormData formDataSecondsButtons = new FormData();
        formDataSecondsButtons.top = new FormAttachment(50, -20);
        formDataSecondsButtons.left = new FormAttachment(secondsText);
        formDataSecondsButtons.bottom = new FormAttachment(50, 20);
        formDataSecondsButtons.width = 20;
        buttonSeconds.setLayoutData(formDataSecondsButtons);
        buttonSeconds.setUpListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onSecondsAdjusted(1);
            }
        });
        buttonSeconds.setDownListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onSecondsAdjusted(-1);
            }
        });
    }
    
    protected void onOK()
    {
    }

    protected void onSecondsAdjusted(int i)
    {
    }

    protected void onMinutesAdjusted(int i)
    {
    }
    
    /*
     * Handle the Page-Up and Page-Down keys with Ctrl (minutes) or Alt (seconds)
     * while this window's shell is active.
     */
    class KeyHandler implements Listener
    {
        public void handleEvent(Event event)
        {
            // Skips key events while another shell is active, because the filter is registered on
            // the Display.
            if (display.getActiveShell() != shell) return;
            
            switch (event.keyCode)
            {
                case SWT.PAGE_UP:
                    // Ctrl is tested before Alt, so holding both adjusts minutes only. Page keys
                    // with neither modifier do nothing, and the event is never cancelled here.
                    if ((event.stateMask & SWT.CTRL) != 0)
                        onMinutesAdjusted(1);
                    else if ((event.stateMask & SWT.ALT) != 0)
                        onSecondsAdjusted(1);
                    break;
                case SWT.PAGE_DOWN:
                    if ((event.stateMask & SWT.CTRL) != 0)
                        onMinutesAdjusted(-1);
                    else if ((event.stateMask & SWT.ALT) != 0)
                        onSecondsAdjusted(-1);
                    break;
            }
        }
    }

    @Override
    public void dispose()
    {
        // Removes the filter registered in open before the superclass disposes the dialog.
        display.removeFilter(SWT.KeyUp, keyHandler);
        super.dispose();
    }
    
    public boolean open()
    {
        // The filter is registered before super.open is called. super.open receives the edit-clock
        // title, and its return value is passed straight back.
        keyHandler = new KeyHandler();
        display.addFilter(SWT.KeyUp, keyHandler);
        return super.open(new Point(310, 160),
            null,
            false,
            resources.getString("Main.EditClock"));
    }
    
}

/*
 * Builds the main clock window and runs its event loop. The clock's behaviour is left to
 * subclasses through empty hook methods. initGUI stacks a quarter display under the header, a
 * clock group and a fixed-height history log at the bottom. Each button in those groups calls one
 * of onQuarter, onClockAdjust, onClockEdit, onClockReset or onClockStartStop. open sizes and shows
 * the shell, then installs a display-wide key-up filter that turns Space into onClockStartStop. It
 * then dispatches events until the shell is disposed, and afterwards disposes the window and the
 * Display itself. dispose removes the filter before delegating to the superclass.
 */
package de.dortaria.gui.uidefinitions;

import de.dortaria.gui.ErrorHandlerUI;
import de.dortaria.gui.components.UpDownButton;
import de.dortaria.gui.windows.GenericStartWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public abstract class ClockAppWindowUI extends GenericStartWindow
{
    /**
     * Widgets are kept as protected fields so that subclass hooks can update the clock face, log,
     * quarter value and toggle state.
     */
    protected Label clockLabel;
    protected Text logText;
    protected Text focusText;
    protected Text quarterText;
    protected Button clockButton;
    
    /**
     * Assigned only in open and passed to removeFilter in dispose.
     */
    private KeyHandler keyHandler;
    
    /**
     * This method initializes the dialogs GUI.
     * 
     */
    @Override
    public void initGUI()
    {
        // Pinned to the bottom across the full width at 120 px high. The clock group below
        // attaches its bottom edge to this group, so it fills whatever height is left.
        Group historyGroup = new Group(shell, SWT.NONE);
        historyGroup.setLayout(new FillLayout());
        FormData formData6 = new FormData();
        formData6.height = 120;
        formData6.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        formData6.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        formData6.bottom = new org.eclipse.swt.layout.FormAttachment(100, 0);
        historyGroup.setLayoutData(formData6);
        historyGroup.setText(resources.getString("History.History"));
        logText = new Text(historyGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        logText.setEditable(false);
        logText.setBackground(loadColor("white", new RGB(250, 250, 250)));
        logText.setForeground(loadColor("gray", new RGB(100, 50, 50)));
        logText.setEditable(false);
        // The read-only log passes keyboard focus on to the invisible focusText. focusText is
        // assigned only later in initGUI, but the listener reads the field only when focus
        // arrives, after setup has finished.
        logText.addFocusListener(new org.eclipse.swt.events.FocusAdapter()
        {
            @Override
            public void focusGained(org.eclipse.swt.events.FocusEvent e)
            {
                focusText.setFocus();
            }
        });
        
        // Kept ahead of the lines that use title2Label, title3Label, topBox and iconLabel.
        createHeader(); // Generate the header area
        title2Label.setText("");
        title3Label.setText(resources.getString("AppSubtitle3"));
        
        // An invisible text widget to take focus from shell
        focusText = new Text(topBox, SWT.NONE);
        // It sits in topBox and is only a focus sink for the read-only fields, so it is not
        // editable either.
        focusText.setEditable(false);
        
        iconLabel.setImage(loadImage("icon_b", "clock.png")); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Attached directly below topBox at a fixed height of 50 px. The clock group attaches its
        // top to this group.
        Group changeQuarterGroup = new Group(shell, SWT.NONE);
        changeQuarterGroup.setLayout(new FormLayout());
        changeQuarterGroup.setText(resources.getString("Quarter"));
        org.eclipse.swt.layout.FormData formData = new org.eclipse.swt.layout.FormData();
        formData.top = new org.eclipse.swt.layout.FormAttachment(topBox, 0);
        formData.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        formData.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        formData.height = 50;
        changeQuarterGroup.setLayoutData(formData);
        quarterText = new Text(changeQuarterGroup, SWT.BORDER);
        quarterText.setEditable(false);
        quarterText.setBackground(loadColor("white", new RGB(250, 250, 250)));
        quarterText.setFont(loadFont("large", new FontData("Arial", 18, SWT.BOLD)));
        
        FormData formData1 = new FormData();
        formData1.top = new FormAttachment(0, 8);
        // The field starts 20 px left of centre and is 30 px wide, so it ends 10 px right of
        // centre. The 20 px up/down pair attached to its right edge extends the block to 30 px
        // right of centre.
        formData1.left = new FormAttachment(50, -20);
        formData1.bottom = new FormAttachment(100, -8);
        formData1.width = 30;
        quarterText.setLayoutData(formData1);
        quarterText.setEditable(false);
        // The quarter field also hands focus away, so the value can only change through the
        // up/down buttons and the onQuarter hook.
        quarterText.addFocusListener(new org.eclipse.swt.events.FocusAdapter()
        {
            @Override
            public void focusGained(org.eclipse.swt.events.FocusEvent e)
            {
                focusText.setFocus();
            }
        });
        
        
        
        UpDownButton buttonQuarter = new UpDownButton(changeQuarterGroup);
        FormData formDataQuarterUpDown = new FormData();
        formDataQuarterUpDown.top = new FormAttachment(0, 5);
        formDataQuarterUpDown.left = new FormAttachment(quarterText, 0);
        formDataQuarterUpDown.bottom = new FormAttachment(100, -5);
        formDataQuarterUpDown.width = 20;
        buttonQuarter.setLayoutData(formDataQuarterUpDown);
        
        // The up and down halves pass +1 and -1. How a step changes the quarter is up to the
        // subclass.
        buttonQuarter.setUpListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onQuarter(1);
            }
        });
        buttonQuarter.setDownListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onQuarter(-1);
            }
        });
        
        Group clockGroup = new Group(shell, SWT.NONE);
        clockGroup.setLayout(new FormLayout());
        FormData formDataClockGroup = new FormData();
        formDataClockGroup.top = new FormAttachment(changeQuarterGroup, 0);
        formDataClockGroup.right = new FormAttachment(100, 0);
        formDataClockGroup.left = new FormAttachment(0, 0);
        formDataClockGroup.bottom = new FormAttachment(historyGroup, 0);
        clockGroup.setLayoutData(formDataClockGroup);
        clockGroup.setText(resources.getString("Clock"));
        
        
        // Paints the label's full bounds as a black rounded rectangle. It then adds two 6x6 orange
        // squares centred horizontally at one third and two thirds of the height. For the 160x50
        // label laid out below, the squares sit at x=77 and y=16 and y=32. The 32 comes from
        // height/3*2, which evaluates as (50/3)*2 with integer division.
        PaintListener clockPainter = new PaintListener()
        {
            public void paintControl(PaintEvent e)
            {
                Label l = (Label)e.widget;
                e.gc.setAntialias(SWT.ON);
                e.gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
                e.gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
                e.gc.fillRoundRectangle(0, 0, l.getBounds().width, l.getBounds().height, 10, 10);
                e.gc.setBackground(loadColor("orange", new RGB(219, 160, 0)));
                e.gc.fillRectangle(l.getBounds().width / 2 - 3, l.getBounds().height/3, 6, 6);
                e.gc.fillRectangle(l.getBounds().width / 2 - 3, l.getBounds().height/3*2, 6, 6);
            }
        };
        
        // The left edge is at centre-145 and the right edge at centre+15, giving a width of 160
        // px. The top is 60 px above the group's middle and the height is 50 px.
        this.clockLabel = new Label(clockGroup, SWT.NONE);
        org.eclipse.swt.layout.FormData formData3 = new org.eclipse.swt.layout.FormData();
        formData3.top = new org.eclipse.swt.layout.FormAttachment(50, -60);
        formData3.left = new org.eclipse.swt.layout.FormAttachment(50, -145);
        formData3.right = new org.eclipse.swt.layout.FormAttachment(50, 15);
        formData3.height = 50;
        clockLabel.setLayoutData(formData3);
        clockLabel.setAlignment(SWT.CENTER);
        clockLabel.addPaintListener(clockPainter);
        
        // Placed to the left of the clock label. It passes steps of +60 and -60 to onClockAdjust,
        // sixty times the step of the pair to the label's right.
        UpDownButton additionalTimeButton = new UpDownButton(clockGroup);
        FormData formDataAdditionalTimeUpDownButton = new FormData();
        formDataAdditionalTimeUpDownButton.top = new FormAttachment(50, -65);
        formDataAdditionalTimeUpDownButton.right = new FormAttachment(clockLabel, -5);
        formDataAdditionalTimeUpDownButton.height = 60;
        formDataAdditionalTimeUpDownButton.width = 30;
        additionalTimeButton.setLayoutData(formDataAdditionalTimeUpDownButton);
        
        additionalTimeButton.setUpListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onClockAdjust(60);
            }
        });
        additionalTimeButton.setDownListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onClockAdjust(-60);
            }
        });
        
        // Increase/decrease buttons for adjusting the clock time
        UpDownButton adjustButton = new UpDownButton(clockGroup);
        FormData formDataAdjustButton = new FormData();
        formDataAdjustButton.top = new FormAttachment(50, -65);
        formDataAdjustButton.left = new FormAttachment(clockLabel, 5);
        formDataAdjustButton.height = 60;
        formDataAdjustButton.width = 30;
        adjustButton.setLayoutData(formDataAdjustButton);
        adjustButton.setUpListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onClockAdjust(1);
            }
        });
        adjustButton.setDownListener(new org.eclipse.swt.events.SelectionAdapter()
        {
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                onClockAdjust(-1);
            }
        });
        

        // UpDownButton is attached through getComponent(), since FormAttachment needs an SWT
        // control.
        Button btnEditTime = new Button(clockGroup, SWT.PUSH);
        btnEditTime.setToolTipText(resources.getString("Main.EditClock"));
        FormData formDataEditTimeButton = new FormData();
        formDataEditTimeButton.top = new FormAttachment(50, -65);
        formDataEditTimeButton.left = new FormAttachment(adjustButton.getComponent(), 0);
        formDataEditTimeButton.height = 60;
        formDataEditTimeButton.width = 30;
        btnEditTime.setLayoutData(formDataEditTimeButton);
        btnEditTime.setFont(bigFont);
        btnEditTime.setText("...");
        btnEditTime.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onClockEdit();
            }
        });
        
        Button btnResetTime = new Button(clockGroup, SWT.PUSH);
        btnResetTime.setText(resources.getString("Edit.Reset"));
        FormData formDataResetTime = new FormData();
        formDataResetTime.top = new FormAttachment(50, -65);
        formDataResetTime.left = new FormAttachment(btnEditTime, 0);
        formDataResetTime.height = 60;
        formDataResetTime.width = 100;
        btnResetTime.setLayoutData(formDataResetTime);
        btnResetTime.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The button always passes true, so the shiftDown parameter is true on this path.
                onClockReset(true);
            }
        });
        
        // The left edge is the additional-time button's right edge minus 30, which is that 30 px
        // button's left edge. The right edge is the reset button's left edge plus 100, which is
        // the right edge of that 100 px button. The toggle therefore spans the whole row of
        // controls, 20 px below the label.
        clockButton = new Button(clockGroup, SWT.TOGGLE);
        clockButton.setToolTipText(resources.getString("Main.SSClock"));
        FormData formDataClockButton = new FormData();
        formDataClockButton.top = new FormAttachment(clockLabel, 20);
        formDataClockButton.left = new org.eclipse.swt.layout.FormAttachment(additionalTimeButton.getComponent(), -30);
        formDataClockButton.right = new org.eclipse.swt.layout.FormAttachment(btnResetTime, 100);
        formDataClockButton.height = 50;
        clockButton.setLayoutData(formDataClockButton);
        clockButton.setImage(loadImage("start_clock", "start_clock.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        
        clockButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onClockStartStop();
            }
        });
    }
    
    /**
     * Empty hook reached from the toggle button and from KeyHandler on Space.
     */
    protected void onClockStartStop()
    {
    }
    
    /**
     * Receives +1, -1, +60 or -60 from the two up/down pairs in initGUI.
     */
    protected void onClockAdjust(int i)
    {
    }
    
    protected void onClockEdit()
    {
    }
    
    /**
     * The only caller in initGUI passes true.
     */
    protected void onClockReset(boolean shiftDown)
    {
    }
    
    /**
     * Receives +1 or -1 from the quarter up/down pair.
     */
    protected void onQuarter(int i)
    {
    }
    
    /*
     * Handle the Space-key while this window's shell is active.
     */
    class KeyHandler implements Listener
    {
        public void handleEvent(Event event)
        {
            // A display filter sees key events for every shell, so events are ignored unless this
            // window is the active shell, for example while a modal dialog has focus.
            if (display.getActiveShell() != shell) return;
            
            if (event.keyCode == SWT.SPACE)
            {
                // Clearing the type and doit stops the key-up from being delivered on to the
                // focused widget after the clock has been toggled here.
                event.type = SWT.NONE;
                event.doit = false;
                onClockStartStop();
            }
        }
    }
    
    public boolean open()
    {
        try
        {
            shell.setText(resources.getString("AppTitle"));
            shell.setSize(650, 500);
            shell.setMinimumSize(650, 500);
            
            center();
            shell.open();
            
            // Registered only after the shell is open. Because the filter is on the Display, it
            // stays in effect until removeFilter is called in dispose.
            keyHandler = new KeyHandler();
            display.addFilter(SWT.KeyUp, keyHandler);
            
            // Exceptions thrown while dispatching a single event are reported and the loop
            // continues, so one failing handler does not close the window.
            while (!shell.isDisposed())
            {
                try
                {
                    if (!display.readAndDispatch())
                    {
                        display.sleep();
                    }
                }
                catch (Exception e)
                {
                    new ErrorHandlerUI(
                        shell, e, resources.getString("Error.StartWindow")).process(); //$NON-NLS-1$
                }
            }
        }
        catch (Exception e)
        {
            new ErrorHandlerUI(
                shell, e, e.getMessage()).process();
        }
        finally
        {
            // Runs on every exit path and disposes the Display as well as the window, so no more
            // SWT widgets can be created on it once open returns.
            super.dispose();
            display.dispose();
        }
        return dialogResult;
    }

    @Override
    public void dispose()
    {
        // Removes the key filter that open registered, then lets the superclass dispose the
        // window.
        display.removeFilter(SWT.KeyUp, keyHandler);
        super.dispose();
    }
    
}

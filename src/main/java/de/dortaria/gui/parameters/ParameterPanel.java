/*
 * Base for the small input panels. The constructor creates a bordered composite in the parent and
 * takes the resource bundle from the window. Subclasses add their controls and then call initGUI,
 * which stretches the panel across the parent, moves it to second place in the parent's child
 * order and lays it out.
 */
package de.dortaria.gui.parameters;

import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.ParameterListener;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ParameterPanel {
	protected Composite panel;
	protected TGame game;
	protected ParameterListener listener;
	protected GenericWindow parentWindow;
	protected Composite parent;
	protected ResourceBundle resources;

	public ParameterPanel(Composite parent, GenericWindow parentWindow, TGame game) {
		this.parent = parent;
		this.parentWindow = parentWindow;
		this.game = game;
		this.resources = parentWindow.getResources();
		listener = null;
		panel = new Composite(parent, SWT.BORDER);
	}

    public void addListener(ParameterListener listener) {
        this.listener = listener;
    }

	public void initGUI() {
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		panel.setLayoutData(data);			
		// The parent needs at least two children, counting this panel, or the lookup at index 1
		// throws.
		panel.moveBelow(parent.getChildren()[0]);
		panel.moveAbove(parent.getChildren()[1]);
		panel.setLayout(new FormLayout());
		panel.layout();
		panel.pack();
		
		// Set after pack on the same FormData object, so the 35 pixel top offset takes effect at
		// the parent's next layout.
		data.top = new FormAttachment(0, 35);		
	}

	public void dispose() {
		panel.dispose();
	}

	// Slides the panel down step by step until its top offset reaches 35
	class AnimateHandler implements Runnable {
		@Override
		public void run() {
			if (panel.isDisposed()) {
				return;
			}
			FormData data = (FormData) panel.getLayoutData();
			// Starting from offset 0, this gives 10, 20, 30, then 40, which is clamped to 35,
			// taking four ticks 10 ms apart.
			data.top.offset += 10;
			parent.layout();
			if (data.top.offset < 35) {
				parent.getDisplay().timerExec(10, this);
			} else {
				data.top.offset = 35;
				parent.layout();
			}

		}
	}

}

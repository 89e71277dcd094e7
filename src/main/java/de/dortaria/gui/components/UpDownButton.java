/*
 * Builds a small composite holding an up arrow button above a down arrow button, each filling half
 * the height and the full width. A click on either arrow goes first to that arrow's own
 * SelectionListener and then to a shared UpDownListener, through onUp or onDown. All listeners are
 * optional and are read at click time, so they can be set or replaced after construction.
 */
package de.dortaria.gui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UpDownButton {
	private Composite component;
	private Button upButton;
	private Button downButton;
	private SelectionListener upListener;
	private SelectionListener downListener;
	private UpDownListener combiListener;
	
	public UpDownButton(Composite parent){
		this.component = new Composite(parent,SWT.NONE);
		this.component.setLayout(new FormLayout());
		this.upButton = new Button(this.component,SWT.ARROW  | SWT.UP);
		FormData d = new FormData();
		// Attachments are percentages of the composite: the up button spans 0–50% of the height,
		// the down button 50–100%, and both span 0–100% of the width.
		d.top = new FormAttachment(0,0);
		d.bottom = new FormAttachment(50,0);
		d.left = new FormAttachment(0,0);
		d.right = new FormAttachment(100,0);
		this.upButton.setLayoutData(d);
		this.upButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				// A null listener is skipped; the per-button listener always runs before the
				// combined one.
				if(upListener!=null)upListener.widgetSelected(arg0);
				if(combiListener!=null)combiListener.onUp();
			}
		});
		this.downButton = new Button(this.component,SWT.ARROW  | SWT.DOWN);
		d= new FormData();
		d.top = new FormAttachment(50,0);
		d.bottom = new FormAttachment(100,0);
		d.left = new FormAttachment(0,0);
		d.right = new FormAttachment(100,0);
		this.downButton.setLayoutData(d);
		this.downButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				if(downListener!=null)downListener.widgetSelected(arg0);
				if(combiListener!=null)combiListener.onDown();
			}
		});
	}

	public Composite getComponent() {
		return component;
	}

	public void setUpListener(SelectionListener upListener) {
		this.upListener = upListener;
	}

	public void setDownListener(SelectionListener downListener) {
		this.downListener = downListener;
	}

	public void setUpDownListener(UpDownListener combiListener) {
		this.combiListener = combiListener;
	}
	
	/**
	 * Layout data goes to the wrapping composite, since that is the child the parent's layout
	 * positions.
	 */
	public void setLayoutData(Object layout){
		this.component.setLayoutData(layout);
	}

	/**
	 * Both arrows are disabled together, while the composite itself stays enabled.
	 */
	public void setEnabled(boolean enabled){
		this.upButton.setEnabled(enabled);
		this.downButton.setEnabled(enabled);		
	}

}

package de.dortaria.gui.components;

import org.eclipse.swt.widgets.Text;

/**
 * An UpDownListener is a listener for UpDownButtons. It increments or
 * decrements the number in the associated Text-Field.
 */
public class UpDownListener {
	private Text associate;
	
	public UpDownListener(Text associate){
		this.associate = associate;
	}
	
	private void addToAssociate(int add){
		try{
			// Text that is not an integer, including empty text, becomes "0" instead of being
			// stepped.
			int c = Integer.parseInt(this.associate.getText());
			c = c+add;
			this.associate.setText(String.valueOf(c));
		} catch (Exception e){
			this.associate.setText("0");
		}
	}
	
	public void onUp(){
		this.addToAssociate(+1);
	}
	
	public void onDown(){
		this.addToAssociate(-1);
	}
}

/*
 * Dialog that collects the data string of each checked category box and stays open with a warning
 * until at least one box is checked; the caller reads the list through getCategories.
 */
package de.dortaria.gui.windows;

import de.dortaria.beans.TGame;
import de.dortaria.gui.uidefinitions.ComparisonWindowUI;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class ComparisonWindow extends ComparisonWindowUI {

	private List<String> categories;

	public ComparisonWindow(Shell parent, ResourceBundle resources, TGame g)  {
		super(parent, resources);
		categories = new ArrayList<String>();
	}

	public void loadData() throws Exception {

	}

	protected void onOK() {
		// Cleared on each OK, so retrying after the warning adds no duplicate entries.
		categories.clear();
		for (Button cb: checkboxes)
			if (cb.getSelection())
				categories.add(cb.getData().toString());
		if (categories.size()==0)
			messageBox(resources.getString("Comparison.SelectOne"), SWT.ICON_WARNING);
		else {
			dialogResult = true;
			shell.dispose();
		}
	}

	public String[] getCategories() {
		return categories.toArray(new String[0]);
	}

}

/*
 * Lists TAction entries in an SWT table, one row per action, and keeps the action itself as the
 * row's data. The last two columns act as "edit" and "delete" links. A mouse release inside their
 * pixel range, or the Delete, F4 or Ctrl+E keys on the selected row, forwards that row's action to
 * the matching listener. addAction renders a new row, at the top unless an index is given.
 * setAction and updateAction re-render rows that are found by object identity. Rows whose action
 * is not uploaded are shown in red.
 */
package de.dortaria.gui.components;

import de.dortaria.actions.TAction;
import de.dortaria.actions.TActionFactory;
import de.dortaria.beans.TGame;
import de.dortaria.gui.GenericWindow;
import de.dortaria.netcasting.ActionListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class HistoryBox {

	/**
	 * GUI elements
	 */
	private Table table;
	/**
	 * Each listener is optional: while it is null, the matching click or key press is ignored.
	 */
	private ActionListener editListener;
	private ActionListener deleteListener;
	private ActionListener selectListener;
	private GenericWindow window;

	public HistoryBox(Composite parent, int style, GenericWindow window) {
		this.window = window;

		table = new Table(parent, style);
		table.setLinesVisible(true);

		final TableColumn tableColumn0 = new TableColumn(table, SWT.NONE);
		tableColumn0.setWidth(80);
		// fixed
		final TableColumn tableColumn1 = new TableColumn(table, SWT.NONE);
		tableColumn1.setWidth(185);
		// fixed
		final TableColumn tableColumn2 = new TableColumn(table,SWT.RIGHT);
		tableColumn2.setWidth(10);
		// fixed
		final TableColumn tableColumn3 = new TableColumn(table, SWT.RIGHT);
		tableColumn3.setWidth(50);
		// fixed
		final TableColumn tableColumn4 = new TableColumn(table,SWT.NONE);
		tableColumn4.setWidth(140);
		// fixed
		final TableColumn tableColumn5 = new TableColumn(table, SWT.NONE);
		tableColumn5.setWidth(135);
		final TableColumn editColumn = new TableColumn(table, SWT.CENTER);
		editColumn.setWidth(60);
		final TableColumn deleteColumn = new TableColumn(table, SWT.CENTER);
		deleteColumn.setWidth(65);

		table.addControlListener(new ControlAdapter() {

			public void controlResized(ControlEvent e) {
				// 590 is the sum of the other seven column widths (80+185+10+50+140+60+65), so
				// column 5 absorbs whatever client width is left.
				tableColumn5.setWidth(table.getClientArea().width - 590);
			}
		});

		table.addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent e) {
				// Zones are measured from the right edge of the client area. With a width of 900,
				// x above 835 means delete and x from 776 to 835 means edit. These zones line up
				// with the last two columns as long as the resize handler keeps the row exactly as
				// wide as the table.
				if (e.x > table.getClientArea().width
						- deleteColumn.getWidth()) {
					/*
					 * Delete action
					 */
					TableItem item = table
							.getItem(new Point(e.x, e.y));
					// getItem(Point) returns null when the click falls below the last row, so such
					// clicks do nothing.
					if (item != null) {
						TAction action = (TAction) item.getData();

						if (action != null && deleteListener != null) {
							deleteListener.actionOccured(action);
						}
					}
				} else if (e.x > table.getClientArea().width
						- deleteColumn.getWidth() - editColumn.getWidth()) {
					/*
					 * Edit action
					 */
					TableItem item = table
							.getItem(new Point(e.x, e.y));
					if (item != null) {
						TAction action = (TAction) item.getData();

						if (action != null && editListener != null) {
							editListener.actionOccured(action);
						}
					}
				}

			}
		});

		table.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// getSelectionIndex is -1 when nothing is selected, which the range check turns
				// into a no-op.
				int sel = table.getSelectionIndex();
				if (sel >= 0 && sel < table.getItemCount()) {
					TAction action = getAction(sel);

					// Delete and edit are checked separately, not as alternatives. A table made
					// with SWT.MULTI leaves Delete to its window, which deletes the whole selection.
					if (e.character == SWT.DEL && (table.getStyle() & SWT.MULTI) == 0) {
						if (action != null && deleteListener != null) {
							deleteListener.actionOccured(action);
						}
					}
					// && binds tighter than ||, so this matches F4 on its own, or 'e' only while
					// Ctrl is held.
					if (e.keyCode == SWT.F4
							|| e.keyCode == 'e'
							&& (e.stateMask & SWT.CTRL) != 0) {
						if (action != null && editListener != null) {
							editListener.actionOccured(action);
						}
					}

				}
			}
		});

		table.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (selectListener != null) {
					// The select listener receives null and has to read the current selection from
					// the table itself.
					selectListener.actionOccured(null);
				}
			}
		});

	}

	/*
	 * Getting
	 */
	public Table getTable() {
		return table;
	}

	/*
	 * Setting
	 */
	public void setEditListener(ActionListener listener) {
		this.editListener = listener;
	}

	public void setDeleteListener(ActionListener listener) {
		this.deleteListener = listener;
	}

	public void setSelectListener(ActionListener listener) {
		this.selectListener = listener;
	}

	/*
	 * Operations
	 */
	public void addAction(TAction action, TGame game) {
		addAction(action, game, 0);
	}

	public void addAction(TAction action, TGame game, int index) {

		// The default index 0 puts the newest action first, and setTopIndex below scrolls that row
		// into view.
		TableItem item = new TableItem(table, SWT.NONE, index);
		if (!action.isUploaded()) {
			item.setForeground(table.getShell().getDisplay()
					.getSystemColor(SWT.COLOR_RED));
		}

		// getDescription must return at least eight cells, because cells 6 and 7 are overwritten
		// with the link texts.
		String[] itemText = action.getDescription(game, window.getResources());
		// Quarter actions get an empty edit cell, but the mouse handler does not check the action
		// type, so a click there still reaches the edit listener.
		itemText[6] = action.getActionType() == TActionFactory.TActionType.Quarter ? "" : window.getResources().getString(
				"History.Edit");
		itemText[7] = window.getResources().getString("History.Delete");

		if (action.getParentAction() != null) {
			// Column 2 shows a marker image for actions that follow up on a parent action.
			item.setImage(2, window.loadImage("followup", "followup.png"));
		}

		item.setText(itemText);
		item.setData(action);
		item.setFont(1, window.loadFont("bold", null));

		item.setFont(6, window.loadFont("link", null));
		item.setFont(7, window.loadFont("link", null));
		item.setForeground(6, table.getShell().getDisplay()
				.getSystemColor(SWT.COLOR_BLUE));
		item.setForeground(7, table.getShell().getDisplay()
				.getSystemColor(SWT.COLOR_BLUE));

		table.setTopIndex(index);

	}

	/**
	 * Unlike addAction, this sets the colour and image in both directions. A row whose action has
	 * become uploaded turns black again, and one that lost its parent loses the marker.
	 */
	private void updateItemText(TableItem item, TGame game) {
		TAction action = (TAction) item.getData();
		if (action != null) {

			if (!action.isUploaded()) {
				item.setForeground(table.getShell().getDisplay()
						.getSystemColor(SWT.COLOR_RED));
			} else {
				item.setForeground(table.getShell().getDisplay()
						.getSystemColor(SWT.COLOR_BLACK));
			}

			String[] itemText = action.getDescription(game, window.getResources());
			if (action.getParentAction() != null) {
				item.setImage(2, window.loadImage("followup", "followup.png"));
			} else {
				item.setImage(2, null);
			}

			itemText[6] =action.getActionType() == TActionFactory.TActionType.Quarter ? "" : window.getResources().getString(
					"History.Edit");
			itemText[7] = window.getResources().getString("History.Delete");
			// setText(String[]) skips null entries, which would keep the old row's text.
			for (int i = 0; i < itemText.length; i++) {
				if (itemText[i] == null) {
					itemText[i] = "";
				}
			}

			item.setText(itemText);

		}
	}

	public void clear() {
		table.removeAll();
	}

	public int getSize() {
		return table.getItemCount();
	}

	public TAction getAction(int i) {
		if (i >= 0 && i < getSize()) {
			return (TAction) table.getItem(i).getData();
		}
		return null;
	}

	public void setAction(int i, TAction action, TGame game) {
		// i must be a valid row index; SWT's getItem(int) throws IllegalArgumentException
		// otherwise.
		table.getItem(i).setData(action);
		updateItemText(table.getItem(i), game);
	}

	public void removeAction(TAction action) {
		for (int i = 0; i < getSize(); i++) {
			// Rows are matched by reference (==), not equals, so only the very same TAction
			// instance is removed.
			if (((TAction) table.getItem(i).getData()) == action) {
				table.remove(i);
			}
		}
	}

	public void updateAction(TAction action, TGame game) {
		// Every row holding this exact instance is re-rendered. If none matches, nothing changes.
		for (int i = 0; i < getSize(); i++) {
			TableItem item = table.getItem(i);
			if (((TAction) item.getData()) == action) {
				updateItemText(item, game);
			}
		}
	}

}

/*
 * Swing table model for event scripts, where each row is an array of event name, script filename
 * and Boolean enabled flag, kept in a Vector. Rows are added with addScript and changed with
 * updateScript or setValueAt, and every change fires a table event so attached views redraw.
 */
package sarj;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class EventScriptListTableModel extends AbstractTableModel {

	private String[] columns = {"Event", "Script filename", "Enabled"};
	private Vector<Object[]> scriptData = new Vector<Object[]>();

	private static final long serialVersionUID = 5947847346149275958L;

	public EventScriptListTableModel() {
	}

	public int getRowCount() {
		return scriptData.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public Object[] getRow(int row) {
		if (row < scriptData.size()) {
			return scriptData.get(row);
		} else {
			return null;
		}
	}

	public Object getValueAt(int row, int column) {
		if (row < scriptData.size()) {
			return scriptData.get(row)[column];
		} else {
			return null;
		}
	}

	public void setValueAt(Object value, int row, int column) {
		if (row < scriptData.size() && column < columns.length) {
			scriptData.get(row)[column] = value;
			fireTableCellUpdated(row, column);
		}
	}

	/**
	 * The class comes from the value in row 0, so with no rows every column returns null.
	 */
	public Class getColumnClass(int column) {
		Object o = getValueAt(0, column);
		if (o != null) {
			return o.getClass();
		} else {
			return null;
		}
	}

	public String getColumnName(int column) {
		if (column < columns.length) {
			return columns[column];
		} else {
			return "Unknown";
		}
	}

	public void clear() {
		scriptData.clear();
		fireTableDataChanged();
	}

	public void addScript(String event, String filename, boolean enabled) {
		Object[] data = new Object[3];
		data[0] = event;
		data[1] = filename;
		data[2] = Boolean.valueOf(enabled);

		scriptData.add(data);
		fireTableDataChanged();
	}

	/**
	 * A null event or filename keeps the stored value, but enabled is always overwritten; row must
	 * be in range or Vector.get throws.
	 */
	public void updateScript(int row, String event, String filename,
								boolean enabled) {

		Object[] data = scriptData.get(row);

		if (event != null) {
			data[0] = event;
		}

		if (filename != null) {
			data[1] = filename;
		}

		data[2] = Boolean.valueOf(enabled);

		fireTableDataChanged();
	}
}

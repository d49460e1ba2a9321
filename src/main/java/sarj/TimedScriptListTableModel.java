package sarj;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Rows hold five values: filename, type, Boolean enabled, Integer delay seconds and Integer
 * minutes past midnight. Only the first three are table columns.
 */
class TimedScriptListTableModel extends AbstractTableModel {

	private String[] columns = {"Script filename", "Type", "Enabled"};
	private Vector<Object[]> scriptData = new Vector<Object[]>();

	private static final long serialVersionUID = 5947847346149275958L;

	public TimedScriptListTableModel() {
	}

	public int getRowCount() {
		return this.scriptData.size();
	}

	public int getColumnCount() {
		return this.columns.length;
	}

	public Object[] getRow(int row) {
		if (row < this.scriptData.size()) {
			// The stored array itself is returned, so changes made through it fire no table
			// events.
			return this.scriptData.get(row);
		} else {
			return null;
		}
	}

	public Object getValueAt(int row, int column) {
		if (row < this.scriptData.size()) {
			return this.scriptData.get(row)[column];
		} else {
			return null;
		}
	}

	public void setValueAt(Object value, int row, int column) {
		// Only the three visible columns can be set here; delay and time change only through
		// updateScript.
		if (row < this.scriptData.size() && column < this.columns.length) {
			this.scriptData.get(row)[column] = value;
			fireTableCellUpdated(row, column);
		}
	}

	public Class getColumnClass(int column) {
		Object o = getValueAt(0, column);
		if (o != null) {
			return o.getClass();
		} else {
			return null;
		}
	}

	public String getColumnName(int column) {
		if (column < this.columns.length) {
			return this.columns[column];
		} else {
			return "Unknown";
		}
	}

	public void clear() {
		this.scriptData.clear();
		fireTableDataChanged();
	}

	public int addScript(String filename, String type,
						boolean enabled, int delay, int timeMinutes) {
		Object[] data = new Object[5];
		data[0] = filename;
		data[1] = type;
		data[2] = Boolean.valueOf(enabled);
		data[3] = Integer.valueOf(delay);
		data[4] = Integer.valueOf(timeMinutes);

		this.scriptData.add(data);
		fireTableDataChanged();

		// The index of the new row stays valid until an earlier row is removed.
		return this.scriptData.size() - 1;
	}

	/**
	 * A null filename or type keeps the current value, while enabled, delay and time are always
	 * overwritten.
	 */
	public void updateScript(int row, String filename, String type,
							boolean enabled, int delay, int timeMinutes) {

		Object[] data = this.scriptData.get(row);

		if (filename != null) {
			data[0] = filename;
		}

		if (type != null) {
			data[1] = type;
		}

		data[2] = Boolean.valueOf(enabled);
		data[3] = Integer.valueOf(delay);
		data[4] = Integer.valueOf(timeMinutes);

		fireTableDataChanged();
	}

	public void removeScript(int row) {
		this.scriptData.remove(row);
		fireTableDataChanged();
	}

	/**
	 * Unlike the other models, this returns null when empty, and its rows are the stored
	 * five-value arrays rather than copies.
	 */
	public Object[][] getData() {
		int rCount = getRowCount();
		int cCount = getColumnCount();
		Object[][] data = new Object[rCount][cCount];
		if (rCount == 0) {
			return null;
		}

		for (int i = 0; i < rCount; i++)
			data[i] = getRow(i);

		return data;
	}
}

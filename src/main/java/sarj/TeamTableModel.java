/*
 * Swing table model for team statistics, where each row is a team name followed by boxed score,
 * kills, deaths and ping. getValueAt returns the stored name, which may hold markup, while getRow
 * and getData return copies with the name reduced to a plain team name.
 */
package sarj;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class TeamTableModel extends AbstractTableModel {

	private String[] columns = {"Team", "Score", "Kills", "Deaths", "Ping"};
	private Vector<Object[]> teamData = new Vector<Object[]>();

	private static final long serialVersionUID = 5947847346149275958L;

	public TeamTableModel() {
	}

	public int getRowCount() {
		return this.teamData.size();
	}

	public int getColumnCount() {
		return this.columns.length;
	}

	public Object[][] getData() {
		int rCount = getRowCount();
		int cCount = getColumnCount();
		Object[][] data = new Object[rCount][cCount];
		if (rCount == 0) {
			// An empty model yields an array holding one empty row instead of an empty array.
			return new Object[][] { new Object[]{} };
		}

		for (int i = 0; i < rCount; i++)
			data[i] = getRow(i);

		return data;
	}

	public Object[] getRow(int row) {
		if (row < this.teamData.size()) {
			// The clone leaves the stored name untouched. A name containing "Alpha", such as
			// "<html><font color='#CC0000'>Alpha</font></html>", becomes "Alpha", and names
			// matching none of the four teams are returned unchanged.
			Object[] data = this.teamData.get(row).clone();
			// Get rid of html tags
			if(((String)data[0]).contains("Alpha"))
				data[0] = "Alpha";
			else if(((String)data[0]).contains("Bravo"))
				data[0] = "Bravo";
			else if(((String)data[0]).contains("Charlie"))
				data[0] = "Charlie";
			else if(((String)data[0]).contains("Delta"))
				data[0] = "Delta";
			return data;
		} else {
			return null;
		}
	}

	public Object getValueAt(int row, int column) {
		if (row < this.teamData.size()) {
			return this.teamData.get(row)[column];
		} else {
			return null;
		}
	}

	public Class getColumnClass(int column) {
		// Column classes come from row 0, so with no rows each column reports null.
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
		this.teamData.clear();
		fireTableDataChanged();
	}

	public void addTeam(String name, int score, int kills, int deaths, int ping) {
		Object[] data = new Object[5];
		data[0] = name;
		data[1] = Integer.valueOf(score);
		data[2] = Integer.valueOf(kills);
		data[3] = Integer.valueOf(deaths);
		data[4] = Integer.valueOf(ping);

		this.teamData.add(data);
		fireTableDataChanged();
	}
}

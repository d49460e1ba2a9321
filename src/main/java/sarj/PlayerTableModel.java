/*
 * Swing table model for players, where addPlayer boxes the numbers and wraps ping and team in HTML
 * font markup. getValueAt returns the stored markup for display, while getRow and getData return
 * copies with ping and team reduced to plain text. getRow, clear and addPlayer are synchronized on
 * the model.
 */
package sarj;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A row holds name, score, deaths, ratio, HTML ping, HTML team, IP and number.
 */
class PlayerTableModel extends AbstractTableModel {

	private String[] columns = {"Name", "Score", "Deaths", "Ratio", "Ping", "Team", "IP", "#"};
	private Vector<Object[]> playerData = new Vector<Object[]>();

	private static final long serialVersionUID = 5947847346149275958L;

	public PlayerTableModel() {
	}

	public int getRowCount() {
		return this.playerData.size();
	}

	public int getColumnCount() {
		return columns.length;
	}

	public Object[][] getData() {
		int rCount = getRowCount();
		int cCount = getColumnCount();
		Object[][] data = new Object[rCount][cCount];
		// An empty model yields an array holding one empty row rather than an empty array.
		if (rCount == 0) {
			return new Object[][] { new Object[]{} };
		}

		for (int i = 0; i < rCount; i++)
			data[i] = getRow(i);

		return data;
	}

	public synchronized Object[] getRow(int row) {
		if (row < this.playerData.size()) {
			// The clone is a fresh array, so replacing entries below leaves the stored HTML intact
			// for the table view.
			Object[] data = this.playerData.get(row).clone();
			// Get rid of possible html tags
			data[4] = ((String)data[4]).split("[<>]")[4];
			// Splitting on angle brackets leaves the text at index 4: "<html><font
			// color='#CC0000'>Alpha</font></html>" gives "", "html", "", "font color='#CC0000'",
			// "Alpha", so the team becomes "Alpha"; ping strings have the same shape.
			data[5] = ((String)data[5]).split("[<>]")[4];
			return data;
		} else {
			return null;
		}
	}

	public Object getValueAt(int row, int column) {
		if (row < this.playerData.size()) {
			return this.playerData.get(row)[column];
		} else {
			return null;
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
		if (column < columns.length) {
			return columns[column];
		} else {
			return "Unknown";
		}
	}

	public synchronized void clear() {
		this.playerData.clear();
		fireTableDataChanged();
	}

	public synchronized void addPlayer(String name, int score, int deaths, String ratio, int ping, int team, String ip, int number) {
		Object[] data = new Object[8];
		data[0] = name;
		data[1] = Integer.valueOf(score);
		data[2] = Integer.valueOf(deaths);
		data[3] = ratio;

		String pingColor = "";
		// Pings up to 100 get the first color, 101 to 199 the second, and 200 or more the third; a
		// ping of 150 takes the middle branch.
		if (ping < 101) {
			pingColor = "#339900";
		} else if (ping < 200){
			pingColor = "#CC9900";
		} else {
			pingColor = "#CC0000";
		}
		data[4] = "<html><font color=" + pingColor + ">"
				+ ping + "</font></html>";
		
		// Teams 1 to 5 map to Alpha, Bravo, Charlie, Delta and Spectator; any other number shows
		// None.
		switch (team) {
			case 1: data[5] = "<html><font color='#CC0000'>Alpha</font></html>"; break;
			case 2: data[5] = "<html><font color='#0000CC'>Bravo</font></html>"; break;
			case 3: data[5] = "<html><font color='#AAAA00'>Charlie</font></html>"; break;
			case 4: data[5] = "<html><font color='#00BB00'>Delta</font></html>"; break;
			case 5: data[5] = "<html><font color='#000000'>Spectator</font></html>"; break;
			default: data[5] = "<html><font color='#000000'>None</font></html>"; break;
		}

		data[6] = ip;
		data[7] = Integer.valueOf(number);

		this.playerData.add(data);
		fireTableDataChanged();
	}
}

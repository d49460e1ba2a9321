/*
 * Builds the main window and sends every button, menu item, popup item, command-box Enter and
 * refresh-timer tick through one actionPerformed method. That method compares the event source
 * against the stored components and calls the matching GUIListener method. connected() and
 * disconnected() switch the controls between the two connection states and start or stop the
 * refresh timer. The listener fills the player and team table models through the add and clear
 * methods and reads rows back through getPlayerData and getTeamData. checkTimedScripts is polled
 * with the time elapsed and keeps the last minute it saw, so that time-of-day scripts fire once
 * per minute.
 */
package sarj;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

/**
 * The main window: the connection bar, the match labels, the players, teams and admins tabs, the
 * console and the script buttons. Every user action is handed on to the listener.
 */
public class GUI implements ActionListener {

	/** Labels of the actions menu, in the order of the action codes of Sarj.onAction */
	private static final String[] ACTION_NAMES = { "Shutdown server", "Server message", "Add bot",
		"Kick player", "Ban player", "Ban IP", "Unban IP", "Change map", "Restart", "Next map",
		"Add remote admin", "Remove remote admin", "Kick last", "Set respawn time",
		"Set maximum respawn time", "Set kill/point/capture limit", "Set time limit",
		"Set player limit", "Set game password", "Set admin password", "Friendly fire",
		"Set vote percentage" };

	/** Teams of the player menu, numbered from 1 */
	private static final String[] TEAM_NAMES = { "Alpha", "Bravo", "Charlie", "Delta", "Spectator" };

	private static final String imageLocation = "/images/logo.gif";

	/** The one log console, made on the first error, which may come before the window */
	private static LogDialog logDialog;

	private String configFile;
	private GUIListener listener;

	private JFrame mainFrame;

	private JTextField ipField;
	private JTextField portField;
	private JPasswordField passwordField;
	private JButton connectButton;
	private JButton disconnectButton;
	private JButton refreshButton;

	private JLabel mapNameLabel;
	private JLabel gameTypeLabel;
	private JLabel timeLimitLabel;
	private JLabel timeLeftLabel;
	private JLabel scoreLimitLabel;

	private PlayerTableModel playerTableModel;
	private JTable playerTable;
	private TeamTableModel teamTableModel;
	private DefaultListModel<String> adminListModel;
	private JList<String> adminList;

	private JTextArea console;
	private JTextField commandBox;
	private JButton sendButton;

	private JMenu actionsMenu;
	private JMenuItem[] actionItems;
	private JMenuItem settingsItem;
	private JMenuItem scriptsItem;
	private JMenuItem addScriptButtonItem;
	private JMenuItem logItem;
	private JMenuItem exitItem;

	private JPopupMenu playerMenu;
	private JMenuItem kickItem;
	private JMenuItem banItem;
	private JMenuItem[] teamItems;
	private JMenuItem makeAdminItem;
	/**
	 * Holds a whole row of the player model, where index 6 is read as the IP and index 7 as the
	 * player number. It stays null until the player menu has been opened on a row.
	 */
	private Object[] selectedPlayer;	// The row the player menu was opened on

	private JPopupMenu adminMenu;
	private JMenuItem addAdminItem;
	private JMenuItem removeAdminItem;

	private ScriptDialog scriptDialog;
	private ConfigDialog configDialog;
	private ScriptButtonPanel scriptButtonPanel;

	/** Asks for a refresh every few seconds while connected, as set in the config file */
	private Timer refreshTimer;

	/** The minute of the day of the last timed script check */
	private int lastScriptMinute = -1;

	/**
	 * The order of steps matters. The script button panel needs the frame that is already built,
	 * the script dialog loads its file at once, and disconnected() sets the first enabled states
	 * before pack() sizes the window.
	 */
	public GUI(String configFile, String scriptSettingsFile, String scriptButtonSettingsFile, GUIListener listener) {
		this.configFile = configFile;
		this.listener = listener;

		this.mainFrame = new JFrame("SARJ " + Sarj.VERSION);
		// Closing the window asks the listener, which confirms and exits
		this.mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				GUI.this.listener.onExit();
			}
		});

		// Menus
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		this.settingsItem = this.addMenuItem(fileMenu, "Settings");
		this.scriptsItem = this.addMenuItem(fileMenu, "Scripts");
		this.addScriptButtonItem = this.addMenuItem(fileMenu, "Add script button");
		this.logItem = this.addMenuItem(fileMenu, "Log console");
		fileMenu.addSeparator();
		this.exitItem = this.addMenuItem(fileMenu, "Exit");
		menuBar.add(fileMenu);

		this.actionsMenu = new JMenu("Actions");
		// The index of each item is the action code that is later passed to onAction, so changing
		// the order of ACTION_NAMES changes which action each item sends.
		this.actionItems = new JMenuItem[ACTION_NAMES.length];
		for (int i = 0; i < ACTION_NAMES.length; i++)
			this.actionItems[i] = this.addMenuItem(this.actionsMenu, ACTION_NAMES[i]);
		menuBar.add(this.actionsMenu);
		this.mainFrame.setJMenuBar(menuBar);

		// Connection bar
		this.ipField = new JTextField("localhost", 12);
		this.portField = new JTextField("23073", 5);
		this.passwordField = new JPasswordField(10);
		this.connectButton = this.makeButton("Connect", "Connect to the server");
		this.disconnectButton = this.makeButton("Disconnect", "Disconnect from the server");
		this.refreshButton = this.makeButton("Refresh", "Refresh the players, teams and match details");

		JPanel connectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		connectionPanel.add(new JLabel("IP:"));
		connectionPanel.add(this.ipField);
		connectionPanel.add(new JLabel("Port:"));
		connectionPanel.add(this.portField);
		connectionPanel.add(new JLabel("Password:"));
		connectionPanel.add(this.passwordField);
		connectionPanel.add(this.connectButton);
		connectionPanel.add(this.disconnectButton);
		connectionPanel.add(this.refreshButton);

		// Match labels
		this.mapNameLabel = new JLabel("Map: ?");
		this.gameTypeLabel = new JLabel("Game: ?");
		this.timeLimitLabel = new JLabel("Time limit: ?");
		this.timeLeftLabel = new JLabel("Time left: ?");
		this.scoreLimitLabel = new JLabel("Score limit: ?");

		JPanel matchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
		matchPanel.add(this.mapNameLabel);
		matchPanel.add(this.gameTypeLabel);
		matchPanel.add(this.timeLimitLabel);
		matchPanel.add(this.timeLeftLabel);
		matchPanel.add(this.scoreLimitLabel);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
		JPanel imagePanel = new JPanel();
		imagePanel.add(new ImagePanel(imageLocation));
		topPanel.add(imagePanel);
		topPanel.add(connectionPanel);
		topPanel.add(matchPanel);

		// Players tab, with its menu
		this.playerTableModel = new PlayerTableModel();
		this.playerTable = new JTable(this.playerTableModel);
		// With single selection, the row that is highlighted is always the one stored in
		// selectedPlayer.
		this.playerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.playerMenu = new JPopupMenu("Player menu");
		this.kickItem = this.addMenuItem(this.playerMenu, "Kick player");
		this.banItem = this.addMenuItem(this.playerMenu, "Ban player");
		JMenu teamMenu = new JMenu("Set team");
		this.teamItems = new JMenuItem[TEAM_NAMES.length];
		for (int i = 0; i < TEAM_NAMES.length; i++)
			this.teamItems[i] = this.addMenuItem(teamMenu, TEAM_NAMES[i]);
		this.playerMenu.add(teamMenu);
		this.makeAdminItem = this.addMenuItem(this.playerMenu, "Make admin");
		this.playerTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// Which event is the popup trigger differs by platform, some on press and some on
				// release, so both events run the same check.
				this.mouseReleased(me);
			}

			public void mouseReleased(MouseEvent me) {
				int row = GUI.this.playerTable.rowAtPoint(me.getPoint());
				// rowAtPoint returns -1 below the last row, so a click on empty space opens no
				// menu and leaves selectedPlayer as it was.
				if (me.isPopupTrigger() && row >= 0) {
					GUI.this.playerTable.setRowSelectionInterval(row, row);
					GUI.this.selectedPlayer = GUI.this.playerTableModel.getRow(row);
					GUI.this.playerMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});

		// Teams tab
		this.teamTableModel = new TeamTableModel();
		JTable teamTable = new JTable(this.teamTableModel);

		// Active admins tab, with its menu
		this.adminListModel = new DefaultListModel<String>();
		this.adminList = new JList<String>(this.adminListModel);
		this.adminList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.adminMenu = new JPopupMenu("Admin menu");
		this.addAdminItem = this.addMenuItem(this.adminMenu, "Add admin");
		this.removeAdminItem = this.addMenuItem(this.adminMenu, "Remove admin");
		this.adminList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				this.mouseReleased(me);
			}

			public void mouseReleased(MouseEvent me) {
				// Unlike the player menu, this one opens even when no entry is hit, so "Add admin"
				// still works on an empty list. There, locationToIndex returns -1 and no entry is
				// selected.
				if (me.isPopupTrigger()) {
					int index = GUI.this.adminList.locationToIndex(me.getPoint());
					if (index >= 0)
						GUI.this.adminList.setSelectedIndex(index);
					GUI.this.adminMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Players", new JScrollPane(this.playerTable));
		tabbedPane.addTab("Teams", new JScrollPane(teamTable));
		tabbedPane.addTab("Active admins", new JScrollPane(this.adminList));

		// Console and command box
		this.console = new JTextArea(12, 80);
		this.console.setEditable(false);
		this.console.setLineWrap(true);
		this.console.setFont(new Font("Lucida console", Font.PLAIN, 12));
		this.commandBox = new JTextField();
		this.commandBox.setToolTipText("Type a command for the server and press Enter");
		this.commandBox.addActionListener(this);
		this.sendButton = this.makeButton("Send", "Send the command to the server");

		JPanel commandPanel = new JPanel(new BorderLayout(5, 5));
		commandPanel.add(this.commandBox, BorderLayout.CENTER);
		commandPanel.add(this.sendButton, BorderLayout.EAST);
		JPanel consolePanel = new JPanel(new BorderLayout(5, 5));
		consolePanel.add(new JScrollPane(this.console), BorderLayout.CENTER);
		consolePanel.add(commandPanel, BorderLayout.SOUTH);

		// The tabs sit on top and the console with its command box below, with a divider the user
		// can drag.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPane, consolePanel);

		this.scriptButtonPanel = new ScriptButtonPanel(this.mainFrame, scriptButtonSettingsFile, listener);

		this.mainFrame.getContentPane().add(topPanel, BorderLayout.NORTH);
		this.mainFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
		this.mainFrame.getContentPane().add(this.scriptButtonPanel, BorderLayout.SOUTH);

		// Dialogs
		this.scriptDialog = new ScriptDialog(this, "Scripts", scriptSettingsFile);
		// The script settings are read here, once, when the window is built.
		this.scriptDialog.loadSettings();
		this.configDialog = new ConfigDialog(this.mainFrame, "Settings", configFile);

		// The window starts in the disconnected state, with Connect as the only enabled connection
		// button and the actions menu off.
		this.disconnected();
		this.mainFrame.pack();
		this.mainFrame.setLocationRelativeTo(null);
	}

	private JMenuItem addMenuItem(JComponent menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	private JButton makeButton(String text, String toolTip) {
		JButton button = new JButton(text);
		button.setToolTipText(toolTip);
		button.addActionListener(this);
		return button;
	}

	public void show() {
		this.mainFrame.setVisible(true);
	}

	public JFrame getMainFrame() {
		return this.mainFrame;
	}

	public void setTitle(String title) {
		this.mainFrame.setTitle(title);
	}

	/**
	 * Prints the error to the log console, which is made on the first error
	 */
	public static synchronized void printError(String error) {
		GUI.getLogDialog().printError(error);
	}

	/**
	 * The dialog is made lazily and under the class lock, so an error printed before any GUI
	 * exists still gets a console, and two threads can't make two of them.
	 */
	private static synchronized LogDialog getLogDialog() {
		if (logDialog == null) {
			logDialog = new LogDialog();
			logDialog.addWindowListener(new LogDialogWindowListener(logDialog));
		}
		return logDialog;
	}

	/**
	 * One listener serves every control, and the refresh timer too, since it is made with this as
	 * its listener. Only the first branch whose source matches runs.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == this.connectButton) {
			int port;
			try {
				// The port must parse as an int. Otherwise an error box is shown and no connect is
				// attempted.
				port = Integer.parseInt(this.portField.getText().trim());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this.mainFrame, "Sorry, that isn't a valid port",
					"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			this.listener.onConnect(this.ipField.getText().trim(), port, this.getPasswordField());
		} else if (source == this.disconnectButton) {
			this.listener.onDisconnect();
		} else if (source == this.refreshButton || source == this.refreshTimer) {
			this.listener.onRefresh();
		} else if (source == this.commandBox || source == this.sendButton) {
			// A newline is added to each command before it is sent, and the box is then emptied
			// for the next one.
			this.listener.onCommand(this.commandBox.getText() + "\n");
			this.commandBox.setText("");
		} else if (source == this.settingsItem) {
			this.configDialog.setVisible(true);
		} else if (source == this.scriptsItem) {
			this.scriptDialog.setVisible(true);
		} else if (source == this.addScriptButtonItem) {
			this.scriptButtonPanel.addNewButton();
		} else if (source == this.logItem) {
			GUI.getLogDialog().setVisible(true);
		} else if (source == this.exitItem) {
			this.listener.onExit();
		} else if (source == this.kickItem) {
			this.listener.onKickPlayer(this.getSelectedPlayerNumber());
		} else if (source == this.banItem) {
			this.listener.onBanPlayer(this.getSelectedPlayerNumber());
		} else if (source == this.makeAdminItem) {
			// Column 6 of the row the menu was opened on is used as the player's IP.
			this.addAdmin((String) this.selectedPlayer[6]);
		} else if (source == this.addAdminItem) {
			String ip = JOptionPane.showInputDialog(this.mainFrame, "Admin IP:", "Add admin",
				JOptionPane.PLAIN_MESSAGE);
			// showInputDialog returns null on Cancel, and blank input is ignored too.
			if (ip != null && ip.trim().length() > 0)
				this.addAdmin(ip.trim());
		} else if (source == this.removeAdminItem) {
			String ip = this.adminList.getSelectedValue();
			if (ip != null) {
				this.listener.onRemoveAdmin(ip);
				// The IP is taken off the list after the listener has been told, whatever the
				// server then does.
				this.adminListModel.removeElement(ip);
			}
		} else {
			// The fallback checks both the action items and the team items. Team numbers start at
			// 1, so Alpha sends 1 and Spectator sends 5.
			for (int i = 0; i < this.actionItems.length; i++)
				if (source == this.actionItems[i])
					this.listener.onAction(i);
			for (int i = 0; i < this.teamItems.length; i++)
				if (source == this.teamItems[i])
					this.listener.onSetTeam(this.getSelectedPlayerNumber(), i + 1);
		}
	}

	/** The "#" column of the row the player menu was opened on */
	private int getSelectedPlayerNumber() {
		// Column 7 of the stored row is the player number, unboxed from an Integer.
		return ((Integer) this.selectedPlayer[7]).intValue();
	}

	private void addAdmin(String ip) {
		this.listener.onAddAdmin(ip);
		// The listener is told every time, but the list gets each IP only once.
		if (!this.adminListModel.contains(ip))
			this.adminListModel.addElement(ip);
	}

	/**
	 * Enables the controls that need a connection and starts the refresh timer
	 */
	public void connected() {
		this.connectButton.setEnabled(false);
		this.disconnectButton.setEnabled(true);
		this.refreshButton.setEnabled(true);
		this.actionsMenu.setEnabled(true);

		// Any timer left from an earlier connection is stopped first, so connecting again never
		// leaves two timers running.
		this.stopRefreshTimer();
		int interval = 0;
		try {
			// If the config file can't be read, the error is logged and the interval stays 0,
			// which means no timer.
			interval = ConfigDialog.getRefreshIntervalFromConfigFile(this.configFile);
		} catch (Exception e) {
			Sarj.printError("Exception: " + e.getMessage());
		}
		// An interval of 0 means no timer
		if (interval > 0) {
			// The setting is in seconds while Timer takes milliseconds, so an interval of 5 gives
			// a tick every 5000 ms. Each tick reaches actionPerformed as a refresh.
			this.refreshTimer = new Timer(interval * 1000, this);
			this.refreshTimer.start();
		}
	}

	/**
	 * Turns the window back to its disconnected state
	 */
	public void disconnected() {
		this.connectButton.setEnabled(true);
		this.disconnectButton.setEnabled(false);
		this.refreshButton.setEnabled(false);
		this.actionsMenu.setEnabled(false);
		this.stopRefreshTimer();
		// This puts back the plain title, in case a connection had changed it.
		this.setTitle("SARJ " + Sarj.VERSION);
	}

	public void stopRefreshTimer() {
		if (this.refreshTimer != null)
			this.refreshTimer.stop();
	}

	public void writeToConsole(String text) {
		this.console.append(text);
		// Moving the caret to the end of the document keeps the newest output scrolled into view.
		this.console.setCaretPosition(this.console.getDocument().getLength());
	}

	public void clearConsole() {
		this.console.setText("");
	}

	public String getIPField() {
		return this.ipField.getText();
	}

	public String getPortField() {
		return this.portField.getText();
	}

	public String getPasswordField() {
		// JPasswordField hands back a char array, which is turned into a String here.
		return new String(this.passwordField.getPassword());
	}

	public String getCommandBox() {
		return this.commandBox.getText();
	}

	public void setIPField(String value) {
		this.ipField.setText(value);
	}

	public void setPortField(String value) {
		this.portField.setText(value);
	}

	public void setPasswordField(String value) {
		this.passwordField.setText(value);
	}

	public void setCommandBox(String value) {
		this.commandBox.setText(value);
	}

	public void clearPlayerTable() {
		this.playerTableModel.clear();
	}

	public void addPlayer(String name, int kills, int deaths, String ratio, int ping, int team, String ip, int number) {
		this.playerTableModel.addPlayer(name, kills, deaths, ratio, ping, team, ip, number);
	}

	public Object[][] getPlayerData() {
		return this.playerTableModel.getData();
	}

	/**
	 * The first player whose name starts with the given text, ignoring case, or an empty row
	 */
	public Object[] getPlayerData(String name) {
		for (int i = 0; i < this.playerTableModel.getRowCount(); i++) {
			Object[] row = this.playerTableModel.getRow(i);
			// This is a prefix match that ignores case, so "ab" finds "Abe". When names share a
			// prefix, the earliest row wins.
			if (((String) row[0]).toLowerCase().startsWith(name.toLowerCase()))
				return row;
		}
		// When nothing matches, an empty array is returned rather than null.
		return new Object[0];
	}

	public void clearTeamTable() {
		this.teamTableModel.clear();
	}

	public void addTeam(String name, int score, int kills, int deaths, int ping) {
		this.teamTableModel.addTeam(name, score, kills, deaths, ping);
	}

	public Object[][] getTeamData() {
		return this.teamTableModel.getData();
	}

	/**
	 * The team whose plain name equals the given one, ignoring case, or an empty row
	 */
	public Object[] getTeamData(String name) {
		for (int i = 0; i < this.teamTableModel.getRowCount(); i++) {
			Object[] row = this.teamTableModel.getRow(i);
			if (name.equalsIgnoreCase((String) row[0]))
				return row;
		}
		return new Object[0];
	}

	public void setMapName(String text) {
		this.mapNameLabel.setText(text);
	}

	public void setGameType(String text) {
		this.gameTypeLabel.setText(text);
	}

	public void setTimeLimit(String text) {
		this.timeLimitLabel.setText(text);
	}

	public void setTimeLeft(String text) {
		this.timeLeftLabel.setText(text);
	}

	public void setScoreLimit(String text) {
		this.scoreLimitLabel.setText(text);
	}

	public String getFilenameForEvent(String event) throws EventNotFoundException {
		return this.scriptDialog.getFilenameForEvent(event);
	}

	public boolean isEventEnabled(String event) throws EventNotFoundException {
		return this.scriptDialog.isEventEnabled(event);
	}

	/**
	 * Returns the files of the enabled timed scripts due now, or null when none is. An interval
	 * script is due when msPassed, the total since start, is a whole multiple of its delay; a
	 * time script is due on the first check in its minute of the day.
	 */
	public String[] checkTimedScripts(long msPassed) {
		Calendar cal = Calendar.getInstance();
		// The time is counted in minutes past midnight, so 14:05 becomes 14 * 60 + 5 = 845,
		// matching the stored time of a script.
		int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		// The field starts at -1, so the first call after the window is built always counts as a
		// new minute. Later calls in the same minute don't.
		boolean newMinute = minute != this.lastScriptMinute;
		this.lastScriptMinute = minute;

		Object[][] scripts = this.scriptDialog.getTimedScriptDetails();
		// null from the script dialog passes straight through as "none due".
		if (scripts == null) return null;

		ArrayList<String> due = new ArrayList<String>();
		for (int i = 0; i < scripts.length; i++) {
			// Rows are {filename, type, Boolean enabled, Integer delay seconds, Integer minutes
			// past midnight}
			if (!((Boolean) scripts[i][2]).booleanValue()) continue;
			int delay = ((Integer) scripts[i][3]).intValue();
			// Interval scripts need delay > 0, which skips a zero delay instead of dividing by
			// zero, and they use a long product to avoid overflow. With delay 2, 4000 % 2000 == 0
			// is due, while 5000 % 2000 == 1000 is not. Time scripts fire only on a new minute
			// that equals their stored minute.
			if ("Interval".equals(scripts[i][1]) ? delay > 0 && msPassed % (delay * 1000L) == 0
					: newMinute && ((Integer) scripts[i][4]).intValue() == minute)
				due.add((String) scripts[i][0]);
		}

		// The caller gets null, not an empty array, when no script is due.
		return due.isEmpty() ? null : due.toArray(new String[due.size()]);
	}
}

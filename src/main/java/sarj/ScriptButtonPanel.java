/*
 * Panel of script buttons kept in a settings file as name=script lines. The constructor loads that
 * file, and each add or remove updates the button list and the panel's children, then rewrites the
 * whole file. An action on a button reports its name and script file to the GUIListener. A popup
 * opened on a button lets the user add, edit or remove buttons, and the clicked button is
 * remembered as the target for edit and remove.
 */
package sarj;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ScriptButtonPanel extends JPanel implements ActionListener,
															MouseListener {

	private static final long serialVersionUID = 5947847346149275958L;

	/**
	 * Holds the buttons in the order they were added, which is the order saveSettings writes them.
	 */
	private ArrayList<ScriptButton> buttonList;
	private GUIListener listener;
	private String settingsFile;

	private JPopupMenu sbMenu;
	private JMenuItem sbAddItem;
	private JMenuItem sbEditItem;
	private JMenuItem sbRemoveItem;

	/**
	 * Set by maybeShowPopup to the button the popup was opened on; edit and remove act on it.
	 */
	private ScriptButton selectedButton = null;

	private EditScriptDialog editScriptDialog;

	public ScriptButtonPanel(JFrame parent, String settingsFile,
								GUIListener listener) {
		this.settingsFile = settingsFile;
		this.listener = listener;

		this.buttonList = new ArrayList<ScriptButton>();

		this.sbMenu = new JPopupMenu("ScriptButton menu");
		this.sbAddItem = new JMenuItem("Add a new script button");
		this.sbAddItem.addActionListener(this);
		this.sbMenu.add(this.sbAddItem);
		this.sbEditItem = new JMenuItem("Edit this script button");
		this.sbEditItem.addActionListener(this);
		this.sbMenu.add(this.sbEditItem);
		this.sbRemoveItem = new JMenuItem("Remove this script button");
		this.sbRemoveItem.addActionListener(this);
		this.sbMenu.add(this.sbRemoveItem);

		this.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		this.setToolTipText("Left click to launch, or right click to configure");

		// buttonList must exist before this call, since loading clears it and adds buttons wired
		// to this panel.
		loadSettings();

		this.editScriptDialog = new EditScriptDialog(parent,
										"Edit script button", this);
	}

	public ScriptButton addScriptButton(String name, String scriptFile) {
		ScriptButton sb = new ScriptButton(name, scriptFile);

		sb.setToolTipText(scriptFile);
		sb.addActionListener(this);
		sb.addMouseListener(this);

		buttonList.add(sb);
		this.add(sb);
		// revalidate lays out the new button, then saveSettings writes every button, this one
		// included, back to the file.
		this.revalidate();
		saveSettings();
		return sb;
	}

	/**
	 * Removes only the first button whose name equals label; returning right after the removal
	 * stops the iteration over the changed list.
	 */
	public void removeScriptButton(String label) {
		Iterator<ScriptButton> i = buttonList.iterator();
		while (i.hasNext()) {
			ScriptButton ss = i.next();
			if (label.equals(ss.getName())) {
				buttonList.remove(ss);
				this.remove(ss);
				this.revalidate();
				this.repaint();
				saveSettings();
				return;
			}
		}
	}

	public void removeScriptButton(ScriptButton sb) {
		buttonList.remove(sb);
		this.remove(sb);
		this.revalidate();
		this.repaint();
		saveSettings();
	}

	public ScriptButton[] getScriptButtons() {
		return buttonList.toArray(new ScriptButton[buttonList.size()]);
	}

	/**
	 * ActionListener interface method, used for handling the events
	 * from ScriptButtons and the ScriptPanel menu
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		//If the event is from the ScriptButton panel menu
		if (source == sbAddItem) {
			addNewButton();
		} else if (source == sbEditItem) {
			editScriptDialog.associateWith(selectedButton);
			editScriptDialog.setVisible(true);
		} else if (source == sbRemoveItem) {
			removeScriptButton(selectedButton);
		} else {
			//This is a script button being clicked, launch its contents
			ScriptButton sb = (ScriptButton) e.getSource();
			// Only the three menu items and buttons from addScriptButton register this listener,
			// so every other source is a ScriptButton.
			listener.onScriptButtonClick(sb.getName(), sb.getScriptFile());
		}
	}

	public void mouseExited(MouseEvent me) {

	}

	public void mouseEntered(MouseEvent me) {

	}

	/**
	 * Both press and release are checked because the popup trigger arrives on different mouse
	 * events depending on the platform.
	 */
	public void mouseReleased(MouseEvent me) {
		maybeShowPopup(me);
	}

	public void mousePressed(MouseEvent me) {
		maybeShowPopup(me);
	}

	public void mouseClicked(MouseEvent me) {

	}

	/**
	 * A helper method that determines whether a ScriptButton context menu
	 * popup should be shown for the event
	 */
	private void maybeShowPopup(MouseEvent me) {
		// Popups open only for triggers on a ScriptButton, and the source is stored first so the
		// menu actions know their target.
		if (me.isPopupTrigger() && me.getSource() instanceof ScriptButton) {
			this.selectedButton = (ScriptButton) me.getSource();
			this.sbMenu.setEnabled(true);
			this.sbMenu.show(me.getComponent(), me.getX(), me.getY());
		}
	}

	public void addNewButton() {
		addScriptButton("New button", "New action");
	}

	public void loadSettings() {
		this.buttonList.clear();
		this.removeAll();

		String line = "";
		BufferedReader br;
		try {
			// If the file cannot be opened, an error dialog is shown and the panel stays empty.
			br = new BufferedReader(new FileReader(new File(settingsFile)));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
				"Failed to open " + settingsFile + "!",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			line = br.readLine();
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(null,
				"Warning: Exception occurred when reading " +
				settingsFile + "!",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		while (line != null) {
			try {
				if (line != null) {
					// Blank lines and lines whose trimmed text starts with # are skipped. "Restart
					// = restart.txt" splits into trimmed "Restart" and "restart.txt". Lines
					// without = are ignored, and anything after a second = is dropped.
					if (line.length() > 0 && !(line.trim().startsWith("#"))) {
						String[] params = line.split("=");
						if (params.length > 1) {
							for (int i = 0; i < params.length; i++) {
								params[i] = params[i].trim();
							}
							this.addScriptButton(params[0], params[1]);
						}
					}
				}
				line = br.readLine();
			} catch (IOException ioe) {
				JOptionPane.showMessageDialog(null,
					"Warning: Failed to read from " +
					settingsFile + "!",
					"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		try {
			br.close();
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(null,
				"Warning: Exception occurred when " +
				"closing " + settingsFile + "!",
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Rewrites the whole file: a # header and a blank line, both skipped by loadSettings, then one
	 * name=script line per button with CRLF endings.
	 */
	public void saveSettings() {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(settingsFile)));
			bw.write("# SARJ Script button settings\r\n\r\n");
			Iterator<ScriptButton> i = buttonList.iterator();
			while (i.hasNext()) {
				ScriptButton sb = i.next();
				bw.write(sb.getName() + "=" + sb.getScriptFile() + "\r\n");
			}
			bw.close();
		} catch (IOException ioe) {
			// A write failure only shows a warning dialog, and the buttons in memory stay as they
			// are.
			JOptionPane.showMessageDialog(null,
				"Warning: Failed to save configuration settings to " + settingsFile + "!",
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}

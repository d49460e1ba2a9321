package sarj;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * This dialog lets the user choose the look and feel and the refresh interval, both kept in the
 * configuration file as key=value lines.
 */
public class ConfigDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 5947847346149275958L;

	// Keys of the configuration file
	private static final String LOOK_AND_FEEL_KEY = "lookandfeel";
	private static final String REFRESH_KEY = "refresh";

	private String configFile;	// Configuration file to use

	private UIManager.LookAndFeelInfo[] lookAndFeels;	// The installed looks and feels
	private JComboBox<String> lookAndFeelBox;	// Their names, in the same order
	private JTextField refreshField;	// Seconds between refreshes, 0 for none

	private JButton okButton;
	private JButton cancelButton;	// Cancels the changes made

	/**
	 * @param owner The main program window.
	 * @param title Title of the dialog window.
	 * @param configFile The file to store the settings within
	 */
	public ConfigDialog(JFrame owner, String title, String configFile) {
		super(owner, title, true);	// Set our title and modality

		this.configFile = configFile;

		this.lookAndFeels = UIManager.getInstalledLookAndFeels();
		String[] names = new String[this.lookAndFeels.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.lookAndFeels[i].getName();
		}
		this.lookAndFeelBox = new JComboBox<String>(names);
		this.lookAndFeelBox.setToolTipText("Takes effect when SARJ is started next");
		this.refreshField = new JTextField(5);
		this.refreshField.setToolTipText("Seconds between refreshes while connected, 0 for none");

		JPanel settingsPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	// Padding
		settingsPanel.add(new JLabel("Look and feel:"));
		settingsPanel.add(this.lookAndFeelBox);
		settingsPanel.add(new JLabel("Refresh interval (seconds):"));
		settingsPanel.add(this.refreshField);

		this.okButton = new JButton("Ok", Sarj.OK_ICON);
		this.okButton.setToolTipText("Save settings and close window");
		this.okButton.addActionListener(this);

		this.cancelButton = new JButton("Cancel", Sarj.CANCEL_ICON);
		this.cancelButton.setToolTipText("Cancel changes made");
		this.cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);

		this.getContentPane().add(settingsPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(null);	// Center
	}

	/**
	 * Returns the look and feel class name kept in the given configuration file.
	 *
	 * @exception IOException If the file cannot be read or holds no look and feel
	 */
	public static String getUIClassNameFromConfigFile(String configFile) throws IOException {
		return ConfigDialog.readSetting(configFile, LOOK_AND_FEEL_KEY);
	}

	/**
	 * Returns the refresh interval in seconds kept in the given configuration file.
	 *
	 * @exception IOException If the file cannot be read or holds no refresh interval
	 */
	public static int getRefreshIntervalFromConfigFile(String configFile) throws IOException {
		return Integer.parseInt(ConfigDialog.readSetting(configFile, REFRESH_KEY));
	}

	/**
	 * Returns the value of the first "key=value" line for the given key, ignoring comments
	 */
	private static String readSetting(String configFile, String key) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(new File(configFile)));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] tokens = line.split("=", 2);
				if (!line.trim().startsWith("#") && tokens.length > 1 && key.equalsIgnoreCase(tokens[0].trim())) {
					return tokens[1].trim();
				}
			}
		}
		finally {
			in.close();
		}
		throw new IOException("No " + key + " setting in " + configFile);
	}

	@Override
	public void setVisible(boolean show) {
		if (show) {
			// Show the settings as they are in the file
			try {
				String className = ConfigDialog.getUIClassNameFromConfigFile(this.configFile);
				for (int i = 0; i < this.lookAndFeels.length; i++) {
					if (this.lookAndFeels[i].getClassName().equals(className)) {
						this.lookAndFeelBox.setSelectedIndex(i);
					}
				}
				this.refreshField.setText(Integer.toString(ConfigDialog.getRefreshIntervalFromConfigFile(this.configFile)));
			}
			catch (Exception e) {
				Sarj.printError("Exception: " + e.getMessage());
			}
		}
		super.setVisible(show);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.okButton) {
			int refresh;
			try {
				refresh = Integer.parseInt(this.refreshField.getText().trim());
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Sorry, the refresh interval must be a whole number of seconds", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(new File(this.configFile)));
				out.write("# SARJ settings\r\n\r\n");
				out.write(LOOK_AND_FEEL_KEY + "=" + this.lookAndFeels[this.lookAndFeelBox.getSelectedIndex()].getClassName() + "\r\n");
				out.write(REFRESH_KEY + "=" + refresh + "\r\n");
				out.close();
			}
			catch (IOException ioe) {
				JOptionPane.showMessageDialog(this, "Warning: Failed to save settings!", "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		this.setVisible(false);
	}
}

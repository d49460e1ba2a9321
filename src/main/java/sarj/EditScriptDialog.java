/*
 * A modal dialog edits the label and script file of one script button at a time. The caller first
 * calls associateWith to load a button into the two fields and then shows the dialog. Ok copies
 * the fields onto that button and has the owning panel save its settings, while Cancel just hides
 * the dialog.
 */
package sarj;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for changing the label and the script file of a script button
 */
public class EditScriptDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 5947847346149275958L;

	private ScriptButtonPanel panel;
	/**
	 * Stays null until associateWith is first called, and Ok needs it set.
	 */
	private ScriptButton button;

	private JTextField labelField;
	private JTextField scriptFileField;

	private JButton okButton;
	private JButton cancelButton;

	public EditScriptDialog(JFrame parent, String title, ScriptButtonPanel panel) {
		super(parent, title, true);
		this.panel = panel;

		this.labelField = new JTextField(20);
		this.scriptFileField = new JTextField(20);

		JPanel fieldPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fieldPanel.add(new JLabel("Label:"));
		fieldPanel.add(this.labelField);
		fieldPanel.add(new JLabel("Script file:"));
		fieldPanel.add(this.scriptFileField);

		this.okButton = new JButton("Ok", Sarj.OK_ICON);
		this.okButton.setToolTipText("Save the changes to this script button");
		this.okButton.addActionListener(this);
		this.cancelButton = new JButton("Cancel", Sarj.CANCEL_ICON);
		this.cancelButton.setToolTipText("Cancel changes made");
		this.cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);

		this.getContentPane().add(fieldPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(null);
	}

	/**
	 * Fills the fields from the given button, which Ok then changes
	 */
	public void associateWith(ScriptButton button) {
		// Must be called before Ok is pressed, because actionPerformed changes whatever button is
		// stored here.
		this.button = button;
		this.labelField.setText(button.getName());
		this.scriptFileField.setText(button.getScriptFile());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.okButton) {
			// Both the text and the name change, so getName() keeps matching the shown label, as
			// the ScriptButton constructor also sets them.
			this.button.setText(this.labelField.getText());
			this.button.setName(this.labelField.getText());
			this.button.setToolTipText(this.scriptFileField.getText());
			this.button.setScriptFile(this.scriptFileField.getText());
			// The panel's settings are saved only after the button has changed, so the saved file
			// holds the new label and file.
			this.panel.saveSettings();
		}
		this.setVisible(false);
	}
}

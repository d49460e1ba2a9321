package sarj;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog for showing Sarj log outputs
 */
public class LogDialog extends JDialog implements ActionListener, KeyListener {

	private static final long serialVersionUID = 5947847346149275958L;

	/** The component for showing the log */
	private JTextArea logArea;

	/** The button used for closing the log console */
	private JButton closeButton;

	public LogDialog() {
		this.setTitle("SARJ log console");
		// Key events go to the focused component, so the dialog and both of its children listen
		// for the Alt+S shortcut.
		this.setFocusable(true);
		this.addKeyListener(this);
		this.logArea = new JTextArea(15, 80);
		this.logArea.addKeyListener(this);
		this.logArea.setEditable(false);
		this.logArea.setFont(new Font("Lucida console", Font.PLAIN, 12));
		this.closeButton = new JButton("Close");
		this.closeButton.setToolTipText("Close the log console");
		this.closeButton.addActionListener(this);
		this.closeButton.addKeyListener(this);
		this.closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);

		this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.PAGE_AXIS));
		this.add(new JScrollPane(this.logArea));
		this.add(Box.createRigidArea(new Dimension(0, 5)));
		this.add(this.closeButton);
		this.add(Box.createRigidArea(new Dimension(0, 5)));
		this.pack();
		this.setLocationRelativeTo(null);
	}

	/**
	 * Each message gets a 24-hour time prefix, so 9:05 gives "[09:05] ", and goes to both the log
	 * area and standard error.
	 */
	public void printError(String msg) {
		Calendar cal = Calendar.getInstance();

		String prefix = "[";
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		prefix += (hour < 10) ? "0" + hour : Integer.toString(hour);
		prefix += ":";
		prefix += (minute < 10) ? "0" + minute : Integer.toString(minute);
		prefix += "] ";

		this.logArea.append(prefix + msg + "\n");
		// Moving the caret to the end keeps the newest line scrolled into view.
		this.logArea.setCaretPosition(this.logArea.getDocument().getLength());
		System.err.println(prefix + msg);
	}

	/**
	 * ActionPerformed method of ActionListener interface.
	 * Hides the dialog if close button is pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.closeButton) {
			// The dialog is only hidden, so its log text survives for the next time it is shown.
			this.setVisible(false);
		}
	}

	public void keyPressed(KeyEvent ke) {
		// Alt+S hides the dialog, just as the Close button does.
		if (ke.getKeyCode() == KeyEvent.VK_S && ke.isAltDown()) {
			this.setVisible(false);
		}
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}
}

/*
 * Drives the running program's dialogs through their real Swing components and checks both the
 * effects on screen and the files they write. The tests cover the script and settings files,
 * script buttons, the log console, and the timed-script results of GUI.checkTimedScripts. Several
 * tests rewrite a config file and then put it back, because later tests read the same files. UI
 * changes are made with SwingUtilities.invokeAndWait so that they run on the event thread before
 * the assertions.
 */
package sarj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static sarj.Ui.await;
import static sarj.Ui.awaitProperty;
import static sarj.Ui.button;
import static sarj.Ui.click;
import static sarj.Ui.dialog;
import static sarj.Ui.find;
import static sarj.Ui.frame;
import static sarj.Ui.menu;
import static sarj.Ui.popup;
import static sarj.Ui.press;
import static sarj.Ui.read;
import static sarj.Ui.server;
import static sarj.Ui.write;

import java.awt.Point;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The scripts, script button, settings and log dialogs of the running program, and the timed
 * script rules of its window.
 */
public class DialogsTest {

	@Test
	public void theScriptsDialogReloadsOnCancelAndSavesOnOk() throws Exception {
		Ui.connect();
		// a timed line whose numbers don't parse is skipped and the lines after it load
		write("scripts.cfg", "timed=bad.js;Interval;true;soon;0\r\n" + Ui.scriptsConfig("onAdminConnect"));
		menu("File", "Scripts");
		// Cancel reloads the file, which is expected to leave onAdminConnect disabled, so the
		// admin message below must not run its script.
		press("Scripts", "Cancel");
		System.clearProperty("onAdminConnect");
		System.clearProperty("onDataReceived");
		server.send("Admin connected.\n");
		// Waiting for the data script proves the message arrived. The short sleep then gives a
		// wrongly enabled admin script time to set its property.
		awaitProperty("onDataReceived");
		Thread.sleep(300);
		assertNull(System.getProperty("onAdminConnect"));

		menu("File", "Scripts");
		JDialog scripts = dialog("Scripts");
		JTable events = find(scripts, JTable.class, t -> t.getModel() instanceof EventScriptListTableModel);
		int row = 0;
		while (!"onAdminConnect".equals(events.getValueAt(row, 0))) row++;
		final int selected = row;
		SwingUtilities.invokeAndWait(() -> events.setRowSelectionInterval(selected, selected));
		click(button(scripts, "Enable this event script"));
		press("Scripts", "Ok");
		// Ok writes the event back as file;enabled, and the next admin message then runs the
		// script.
		assertTrue(read("scripts.cfg").contains("\r\nonAdminConnect=onAdminConnect.js;true\r\n"));
		server.send("Admin connected.\n");
		assertEquals("ran", awaitProperty("onAdminConnect"));
	}

	@Test
	public void theAmPmBoxSetsTheSelectedTimedScriptAndLoadingARowChangesNone() throws Exception {
		Ui.start();
		write("scripts.cfg", "timed=pm.js;Time;true;0;210\r\ntimed=every.js;Interval;true;5;800\r\n" + Ui.scriptsConfig(null));
		menu("File", "Scripts");
		press("Scripts", "Cancel");
		menu("File", "Scripts");
		JDialog scripts = dialog("Scripts");
		JTable timed = find(scripts, JTable.class, t -> t.getModel() instanceof TimedScriptListTableModel);
		for (int row : new int[] { 0, 1, 0 })
			SwingUtilities.invokeAndWait(() -> timed.setRowSelectionInterval(row, row));
		JComboBox<?> amPm = find(scripts, JComboBox.class, c -> "AM".equals(c.getItemAt(0)));
		SwingUtilities.invokeAndWait(() -> amPm.setSelectedIndex(1));
		press("Scripts", "Ok");
		// closing the dialog clears the controls and changes no row either
		menu("File", "Scripts");
		press("Scripts", "Ok");
		String saved = read("scripts.cfg");
		// The pm.js row moves from 210 (3:30 AM) to 930 (15:30) once PM is chosen, while every.js
		// keeps its 800.
		assertTrue(saved, saved.contains("timed=pm.js;Time;true;0;930\r\ntimed=every.js;Interval;true;5;800\r\n"));

		// hour 12 is midnight with AM and noon with PM
		menu("File", "Scripts");
		dialog("Scripts");
		SwingUtilities.invokeAndWait(() -> timed.setRowSelectionInterval(0, 0));
		JTextField hours = find(scripts, JTextField.class, f -> "The hour of the day to execute the script".equals(f.getToolTipText()));
		SwingUtilities.invokeAndWait(() -> { hours.setText("12"); amPm.setSelectedIndex(0); });
		// With AM, hour 12 counts as hour 0, so 12:30 gives 30 minutes. With PM it stays 12,
		// giving 12 * 60 + 30 = 750.
		assertEquals(30, timed.getModel().getValueAt(0, 4));
		SwingUtilities.invokeAndWait(() -> { hours.setText("12"); amPm.setSelectedIndex(1); });
		assertEquals(750, timed.getModel().getValueAt(0, 4));

		write("scripts.cfg", Ui.scriptsConfig(null));
		press("Scripts", "Cancel");
	}

	@Test
	public void scriptButtonsAreAddedEditedRunRemovedAndKept() throws Exception {
		Ui.start();
		write("button.js", "java.lang.System.setProperty('button', 'ran');");
		menu("File", "Add script button");
		AbstractButton hello = await(() -> button(frame(), "New button"));
		// A new button is saved at once with its default label and file.
		await(() -> read("scriptbuttons.cfg").contains("\r\nNew button=New action\r\n"));

		click(button(popup(hello, new Point(3, 3)), "Edit this script button"));
		JDialog edit = dialog("Edit script button");
		JTextField label = find(edit, JTextField.class, f -> "New button".equals(f.getText()));
		JTextField file = find(edit, JTextField.class, f -> "New action".equals(f.getText()));
		SwingUtilities.invokeAndWait(() -> { label.setText("Hello"); file.setText("button.js"); });
		press("Edit script button", "Ok");
		assertEquals("Hello", hello.getText());
		assertTrue(read("scriptbuttons.cfg").contains("\r\nHello=button.js\r\n"));

		// Cancel changes nothing
		click(button(popup(hello, new Point(3, 3)), "Edit this script button"));
		dialog("Edit script button");
		SwingUtilities.invokeAndWait(() -> label.setText("Other"));
		press("Edit script button", "Cancel");
		assertEquals("Hello", hello.getText());

		System.clearProperty("button");
		click(hello);
		assertEquals("ran", awaitProperty("button"));

		menu("File", "Add script button");
		AbstractButton other = await(() -> button(frame(), "New button"));
		click(button(popup(other, new Point(3, 3)), "Remove this script button"));
		// Both the button and its saved line must be gone.
		await(() -> button(frame(), "New button") == null && !read("scriptbuttons.cfg").contains("New button"));

		// A fresh panel that reads the same file shows that only the edited button was kept.
		ScriptButton[] kept = new ScriptButtonPanel(frame(), "scriptbuttons.cfg", Sarj.instance()).getScriptButtons();
		assertEquals(1, kept.length);
		assertEquals("Hello", kept[0].getName());
		assertEquals("button.js", kept[0].getScriptFile());
	}

	@Test
	public void settingsAreCheckedKeptAndTheIntervalTimesTheRefreshes() throws Exception {
		Ui.connect();
		menu("File", "Settings");
		JDialog settings = dialog("Settings");
		JTextField interval = find(settings, JTextField.class, f -> true);
		// The interval field is expected to show 0, the refresh value read from the config file.
		assertEquals("0", interval.getText());
		SwingUtilities.invokeAndWait(() -> interval.setText("abc"));
		click(button(settings, "Ok"));
		press("Error", "OK");
		// A failed parse only shows the error box and leaves the dialog open with nothing saved.
		assertTrue(settings.isShowing());

		JComboBox<?> looks = find(settings, JComboBox.class, c -> true);
		SwingUtilities.invokeAndWait(() -> { interval.setText("1"); looks.setSelectedItem("Nimbus"); });
		press("Settings", "Ok");
		assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", ConfigDialog.getUIClassNameFromConfigFile("config.txt"));

		click(button(frame(), "Disconnect"));
		await(() -> button(frame(), "Connect").isEnabled());
		Ui.connect();
		// With an interval of 1 second, reconnecting starts the timer, and two REFRESH requests
		// must reach the server.
		server.expectNext("REFRESH");
		server.expectNext("REFRESH");
		// The original config is written back so that later tests run without the timer.
		write("config.txt", Ui.CONFIG);
		click(button(frame(), "Disconnect"));
		await(() -> button(frame(), "Connect").isEnabled());
	}

	@Test
	public void aMissingLookAndFeelSettingOrFileThrows() throws Exception {
		write("nolook.txt", "# comment\r\nrefresh=2\r\n");
		// Both a file without the key and a file that doesn't exist must raise IOException.
		assertThrows(IOException.class, () -> ConfigDialog.getUIClassNameFromConfigFile("nolook.txt"));
		assertThrows(IOException.class, () -> ConfigDialog.getUIClassNameFromConfigFile("missing.txt"));
	}

	@Test
	public void errorsShowInTheLogConsoleWithTheirTime() throws Exception {
		Ui.start();
		Sarj.printError("something broke");
		menu("File", "Log console");
		JDialog log = dialog("SARJ log console");
		String text = find(log, JTextArea.class, a -> true).getText();
		// The regex expects the message behind a two-digit [hh:mm] stamp and followed by a
		// newline.
		assertTrue(text, text.matches("(?s).*\\[\\d\\d:\\d\\d\\] something broke\n.*"));
		press("SARJ log console", "Close");
	}

	@Test
	public void checkTimedScriptsGivesTheEnabledScriptsDueNow() throws Exception {
		Ui.start();
		// If the minute changes while the calls run, the results don't match the expected ones, so
		// the test tries one more time.
		for (int tries = 0; tries < 2; tries++) {
			int minute = minuteOfDay();
			write("timed.cfg", "timed=every2.js;Interval;true;2;0\r\ntimed=off.js;Interval;false;1;0\r\n"
				+ "timed=never.js;Interval;true;0;0\r\ntimed=now.js;Time;true;0;" + minute + "\r\n"
				+ "timed=later.js;Time;true;0;" + (minute + 1) % 1440 + "\r\n");
			GUI gui = new GUI("config.txt", "timed.cfg", "scriptbuttons.cfg", Sarj.instance());
			// every2.js, with a 2 second delay, is due at 4000 and 6000 but not at 5000. now.js
			// fires only on the first call, which sees a new minute. off.js is disabled, never.js
			// has a zero delay, and later.js wraps past 1439 to minute 0.
			String[][] due = { gui.checkTimedScripts(4000), gui.checkTimedScripts(5000), gui.checkTimedScripts(6000) };
			if (minute != minuteOfDay()) continue;
			assertArrayEquals(new String[] { "every2.js", "now.js" }, due[0]);
			assertNull(due[1]);
			assertArrayEquals(new String[] { "every2.js" }, due[2]);
			return;
		}
	}

	private static int minuteOfDay() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}
}

/*
 * Drives the running program end to end through Ui. Each test starts connected to the fake server,
 * sends lines or refresh packets from the server side, then polls the window's tables, labels and
 * console, the lines the server received, or the system properties that the event scripts set. The
 * program and server are started once and shared by every test, so a test that disconnects or
 * shuts down leaves the reconnecting to the next test's connect. Because scripts report through
 * properties, a test clears a property before the action that should set it.
 */
package sarj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sarj.Ui.answer;
import static sarj.Ui.await;
import static sarj.Ui.awaitProperty;
import static sarj.Ui.button;
import static sarj.Ui.click;
import static sarj.Ui.console;
import static sarj.Ui.find;
import static sarj.Ui.frame;
import static sarj.Ui.menu;
import static sarj.Ui.packet;
import static sarj.Ui.popup;
import static sarj.Ui.press;
import static sarj.Ui.server;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The program's jobs against a fake game server, through its window and its reading loop.
 */
public class SarjTest {

	@Before
	public void connect() throws Exception {
		// Ui.connect starts the program and the fake server only on first use and empties the
		// server's received lines. It reconnects only when Connect is enabled, so each test begins
		// connected and with no leftover lines.
		Ui.connect();
	}

	static PlayerTableModel players() {
		// Looked up anew on each call by walking the frame, so each poll sees the table's current
		// model.
		return (PlayerTableModel) find(frame(), JTable.class, t -> t.getModel() instanceof PlayerTableModel).getModel();
	}

	static String label(String prefix) {
		// Info labels hold HTML that starts with the prefix, and callers check the value between
		// the tags.
		return find(frame(), JLabel.class, l -> l.getText().startsWith("<html>" + prefix)).getText();
	}

	@Test
	public void connectsWithThePasswordAndTurnsBackOnDisconnectOrDrop() throws Exception {
		// Cleared first, because the property may still hold "ran" from an earlier disconnect.
		System.clearProperty("onDisconnect");
		click(button(frame(), "Disconnect"));
		assertEquals("ran", awaitProperty("onDisconnect"));
		await(() -> button(frame(), "Connect").isEnabled());
		assertFalse(button(frame(), "Refresh").isEnabled());

		// a port that is not a number connects nothing
		Sarj.instance().setPortField("port");
		// A port that is not a number brings up an Error dialog and leaves Connect enabled.
		click(button(frame(), "Connect"));
		press("Error", "OK");
		assertTrue(button(frame(), "Connect").isEnabled());

		System.clearProperty("onConnect");
		Ui.connect();
		assertEquals("ran", awaitProperty("onConnect"));
		assertTrue(find(frame(), JMenu.class, m -> "Actions".equals(m.getText())).isEnabled());

		System.clearProperty("onDisconnect");
		// Closing the server's end of the socket is a drop that the reading loop must notice by
		// itself, running onDisconnect just as the button does.
		server.client.close();
		assertEquals("ran", awaitProperty("onDisconnect"));
		await(() -> button(frame(), "Connect").isEnabled());
	}

	@Test
	public void aRefreshFillsTheTablesLabelsAndTitle() throws Exception {
		// Each player is {name, team, kills, deaths, ping, number, ip}, and team 5 shows as
		// Spectator.
		server.refresh(packet("Dust", new Object[] { "Alice", 1, 7, 3, 50, 4, "1.2.3.4" },
			new Object[] { "Bob", 1, 10, 300, 75, 9, "5.6.7.8" }, new Object[] { "Carl", 2, 5, 0, 20, 11, "6.6.6.6" },
			new Object[] { "Spec", 5, 0, 2, 200, 12, "9.9.9.9" }));
		await(() -> frame().getTitle().equals("SARJ 1.2.0 :: Connected [4 players]"));
		await(() -> players().getRowCount() == 4);
		// A row reads name, kills, deaths, ratio, ping, team, ip, number; Alice's 7 kills over 3
		// deaths give 2.33.
		assertArrayEquals(new Object[] { "Alice", 7, 3, "2.33", "50", "Alpha", "1.2.3.4", 4 }, players().getRow(0));
		// Carl has 0 deaths, so his ratio shows as "*" instead of a division by zero.
		assertEquals("*", players().getRow(2)[3]);
		assertArrayEquals(new Object[] { "Spec", 0, 2, "0", "200", "Spectator", "9.9.9.9", 12 }, players().getRow(3));

		// spectators count in no team; the ping is the team's average
		TeamTableModel teams = (TeamTableModel) find(frame(), JTable.class, t -> t.getModel() instanceof TeamTableModel).getModel();
		// Ui.packet gives team t the score 100*(t+1). Alpha's kills are 7+10=17, its deaths
		// 3+300=303 and its ping (50+75)/2=62, with the half dropped.
		assertArrayEquals(new Object[] { "Alpha", 100, 17, 303, 62 }, teams.getRow(0));
		assertArrayEquals(new Object[] { "Bravo", 200, 5, 0, 20 }, teams.getRow(1));
		// Charlie has no players, so its counts and its ping are 0.
		assertArrayEquals(new Object[] { "Charlie", 300, 0, 0, 0 }, teams.getRow(2));

		assertTrue(label("Map:").contains(">Dust<"));
		assertTrue(label("Game:").contains(">CTF<"));
		// The packet stores 20*60*60=72000 for the limit, shown as 20:00 (1200 s), and 37800 for
		// time left, shown as 10:30.
		assertTrue(label("Time limit:").contains(">20:00<"));
		assertTrue(label("Time left:").contains(">10:30<"));
		assertTrue(label("Score limit:").contains(">15<"));

		click(button(frame(), "Refresh"));
		// expectNext, not expect: REFRESH must be the very next line after the click.
		server.expectNext("REFRESH");
	}

	@Test
	public void deathCountsAreReadFromBothBytes() throws Exception {
		// 300 deaths fills both bytes of the two-byte field (low 44, high 1), so reading the low
		// byte alone would give 44.
		server.refresh(packet("Dust", new Object[] { "Bob", 1, 10, 300, 75, 9, "5.6.7.8" }));
		await(() -> players().getRowCount() == 1 && players().getRow(0)[2].equals(300));
		// 10 kills over 300 deaths is 0.0333, shown with two decimals.
		assertEquals("0.03", players().getRow(0)[3]);
	}

	@Test
	public void serverLinesShowAndTypedCommandsAreSent() throws Exception {
		server.send("Welcome admin\n");
		await(() -> console().getText().contains("Welcome admin\n"));

		Sarj.instance().setCommandBox("/say on enter");
		JTextField box = find(frame(), JTextField.class, f -> "/say on enter".equals(f.getText()));
		// Posting the action event on the event thread is the same as pressing Enter in the box.
		SwingUtilities.invokeLater(box::postActionEvent);
		server.expectNext("/say on enter");
		await(() -> box.getText().isEmpty());

		Sarj.instance().setCommandBox("/say on send");
		click(button(frame(), "Send"));
		server.expectNext("/say on send");
	}

	@Test
	public void actionsAskCheckAndSendTheirCommands() throws Exception {
		menu("Actions", "Change map");
		answer("Change map", "dust2");
		server.expectNext("/map dust2");

		menu("Actions", "Add bot");
		answer("Add bot", "Zed");
		// The bot prompt asks for a name and then a team; Bravo becomes the 2 in /addbot2.
		press("Add bot", "Bravo");
		server.expectNext("/addbot2 Zed");

		// refused input sends nothing
		menu("Actions", "Ban IP");
		// Three parts are not an IP, so an Error dialog shows and nothing is sent; the expectNext
		// below would fail if any refused command had gone out.
		answer("Ban IP", "1.2.3");
		press("Error", "OK");
		menu("Actions", "Set respawn time");
		answer("Set respawn time", "31");
		press("Error", "OK");
		menu("Actions", "Set respawn time");
		answer("Set respawn time", "soon");
		press("Error", "OK");
		menu("Actions", "Set respawn time");
		// 31 and "soon" are refused; "05" is sent as typed, with its leading zero kept.
		answer("Set respawn time", "05");
		server.expectNext("/respawntime 05");

		menu("Actions", "Add remote admin");
		press("Add remote admin", "Add by name");
		// Choosing by name and then cancelling must send nothing, and the check below confirms
		// that no null command was attempted.
		press("Add remote admin", "Cancel");
		menu("Actions", "Add remote admin");
		press("Add remote admin", "Add by IP");
		answer("Add remote admin", "4.3.2.1");
		server.expectNext("/admip 4.3.2.1");
		assertFalse(Ui.log(), Ui.log().contains("Couldn't send: 'null'"));

		menu("Actions", "Friendly fire");
		press("Friendly fire", "On");
		// On is sent as 1.
		server.expectNext("/friendlyfire 1");

		menu("Actions", "Restart");
		server.expectNext("/restart");

		menu("Actions", "Shutdown server");
		press("Shutdown server", "OK");
		// Shutdown drops the connection, so Connect becomes enabled again and the next test's
		// connect reconnects.
		server.expectNext("SHUTDOWN");
		await(() -> button(frame(), "Connect").isEnabled());
	}

	@Test
	public void thePlayerMenuAndTheAdminsTabSendTheirCommands() throws Exception {
		server.refresh(packet("Dust", new Object[] { "Alice", 1, 0, 0, 10, 4, "1.2.3.4" },
			new Object[] { "Bob", 2, 0, 0, 10, 9, "5.6.7.8" }));
		await(() -> players().getRowCount() == 2 && "Bob".equals(players().getRow(1)[0]));
		Ui.showTab("Players");
		JTable table = find(frame(), JTable.class, t -> t.getModel() instanceof PlayerTableModel);
		Rectangle cell = table.getCellRect(1, 0, true);
		// Five pixels into row 1 of the name column lands inside Bob's cell, so the right-click
		// picks Bob.
		Point bob = new Point(cell.x + 5, cell.y + 5);

		// A fresh popup for each action; player commands use Bob's number 9, and Make admin uses
		// his IP.
		click(button(popup(table, bob), "Kick player"));
		server.expect("/kick 9");
		click(button(popup(table, bob), "Ban player"));
		server.expect("/ban 9");
		click(button(popup(table, bob), "Charlie"));
		server.expect("/setteam3 9");
		click(button(popup(table, bob), "Make admin"));
		server.expect("/admip 5.6.7.8");

		Ui.showTab("Active admins");
		// The admins tab holds the only JList, and Make admin has just put Bob's IP into it.
		JList<?> admins = find(frame(), JList.class, l -> true);
		await(() -> admins.getModel().getSize() == 1);
		click(button(popup(admins, new Point(5, 5)), "Remove admin"));
		server.expect("/unadm 5.6.7.8");
		await(() -> admins.getModel().getSize() == 0);

		// On the emptied list the popup still offers Add admin, and the IP typed into it is both
		// sent and listed.
		click(button(popup(admins, new Point(5, 5)), "Add admin"));
		answer("Add admin", "7.7.7.7");
		server.expect("/admip 7.7.7.7");
		await(() -> "7.7.7.7".equals(admins.getModel().getElementAt(0)));
	}

	@Test
	public void serverLinesRunTheirEventScriptsWithTheirVariables() throws Exception {
		server.refresh(packet("Dust", new Object[] { "Bob", 1, 0, 0, 10, 9, "5.6.7.8" }));
		await(() -> players().getRowCount() == 1 && "Bob".equals(players().getRow(0)[0]));
		String[][] cases = { { "Admin connected.", "onAdminConnect", "ran" },
			{ "Admin disconnected.", "onAdminDisconnect", "ran" },
			{ "1.2.3.4:23073 requesting game...", "onJoinRequest", "1.2.3.4|23073" },
			{ "Bob joining game (1.2.3.4:23073)", "onPlayerJoin", "Bob|1.2.3.4|23073" },
			{ "Bob has left the game.", "onPlayerLeave", "Bob" },
			{ "[Bob] hello there", "onPlayerSpeak", "Bob|hello there" } };
		for (String[] c : cases) {
			System.clearProperty(c[1]);
			System.clearProperty("onDataReceived");
			server.send(c[0] + "\n");
			assertEquals(c[0], c[2], awaitProperty(c[1]));
			// onDataReceived gets every line, newline included, besides that line's own event.
			assertEquals(c[0] + "\n", awaitProperty("onDataReceived"));
		}
	}

	@Test
	public void timeLeftHandsOnTheWholeNumber() throws Exception {
		System.clearProperty("onTimeLeftNotify");
		server.send("Time Left: 12 minutes\n");
		assertEquals("12", awaitProperty("onTimeLeftNotify"));
	}

	@Test
	public void aBracketedLineWithoutASpeakerDoesNotStopTheReading() throws Exception {
		// "[x]" opens like speech but has no text after the bracket; the next line must still be
		// read, shown and handed on.
		server.send("[x]\n");
		server.send("still reading\n");
		await(() -> console().getText().contains("[x]\nstill reading\n"));
		await(() -> "still reading\n".equals(System.getProperty("onDataReceived")));
	}

	@Test
	public void aSpeakerIsFoundByHisWholeName() throws Exception {
		server.refresh(packet("Dust", new Object[] { "Zed", 1, 0, 0, 10, 3, "1.2.3.4" },
			new Object[] { "Bo", 2, 0, 0, 10, 9, "5.6.7.8" }));
		await(() -> players().getRowCount() == 2 && "Bo".equals(players().getRow(1)[0]));
		System.clearProperty("onPlayerSpeak");
		server.send("[Bobby] hello\n");
		await(() -> "[Bobby] hello\n".equals(System.getProperty("onDataReceived")));
		// An absence can't be polled, so the test gives a wrongly run script 300 ms. The wait
		// above proves the line was already read, and "Bobby" must not match the player "Bo".
		Thread.sleep(300);
		assertNull(System.getProperty("onPlayerSpeak"));
	}

	@Test
	public void aChatLineWithTheJoinWordsIsSpeechAndTheReadingGoesOn() throws Exception {
		server.refresh(packet("Dust", new Object[] { "Amy", 1, 0, 0, 10, 3, "1.2.3.4" }));
		await(() -> players().getRowCount() == 1 && "Amy".equals(players().getRow(0)[0]));
		System.clearProperty("onPlayerJoin");
		System.clearProperty("onPlayerSpeak");
		// Join words inside a chat line must not count as a join.
		server.send("[Amy] anyone joining game tonight?\n");
		server.send("still reading\n");
		assertEquals("Amy|anyone joining game tonight?", awaitProperty("onPlayerSpeak"));
		await(() -> console().getText().contains("[Amy] anyone joining game tonight?\nstill reading\n"));
		assertNull(System.getProperty("onPlayerJoin"));
	}

	@Test
	public void theIntervalScriptRunsOnTheScriptTimer() throws Exception {
		System.clearProperty("tick");
		// tick.js is the interval script that Ui configures to run every second, and awaitProperty
		// waits about five seconds.
		assertEquals("ran", awaitProperty("tick"));
	}

	@Test
	public void exitAsksWhileConnectedAndNoKeepsTheProgram() throws Exception {
		System.clearProperty("onExit");
		menu("File", "Exit");
		// While connected, Exit asks first; No keeps the window open and does not run onExit.
		press("Exit SARJ?", "No");
		assertTrue(frame().isShowing());
		assertNull(System.getProperty("onExit"));
	}

	@Test
	public void scriptsReachTheProgramThroughTheFacade() throws Exception {
		server.refresh(packet("Dust", new Object[] { "Bobby", 2, 4, 2, 30, 9, "5.6.7.8" }));
		await(() -> players().getRowCount() == 1 && "Bobby".equals(players().getRow(0)[0]));
		// One '|'-joined property gathers the facade getters: 'bob' finds Bobby whatever the case,
		// 'zed' finds none and gives an empty array, BRAVO[2] is Bobby's 4 kills, and times come
		// in seconds (1200, 630).
		Ui.write("facade.js", "var s = Packages.sarj.Sarj.instance();\n"
			+ "java.lang.System.setProperty('facade', [s.getCurrentMap(), s.getGameType(), s.getTimeLimit(),"
			+ " s.getTimeLeft(), s.getScoreLimit(), s.getNumPlayers(), s.getPlayerData('bob')[0],"
			+ " s.getPlayerData('zed').length, s.getTeamData('BRAVO')[2], s.getPlayerData().length,"
			+ " s.getTeamData().length, s.getIPField()].join('|'));\n"
			+ "s.setWindowTitle('Scripted'); s.writeToConsole('from a script\\n');"
			+ " s.sendData('/say from a script\\n'); s.setCommandBox('typed');");
		System.clearProperty("facade");
		Sarj.instance().dispatchScript("facade.js");
		assertEquals("Dust|CTF|1200|630|15|1|Bobby|0|4|1|4|localhost", awaitProperty("facade"));
		server.expect("/say from a script");
		await(() -> "Scripted".equals(frame().getTitle()));
		await(() -> console().getText().contains("from a script\n"));
		assertEquals("typed", Sarj.instance().getCommandBox());

		Ui.write("reconnect.js", "var s = Packages.sarj.Sarj.instance(); s.disconnectClient();\n"
			+ "java.lang.Thread.sleep(500); s.connectClient();");
		// A scripted disconnect and connect must redo the whole login, sending the password and
		// then REFRESH.
		Sarj.instance().dispatchScript("reconnect.js");
		server.expect("secret");
		server.expect("REFRESH");
		await(() -> !button(frame(), "Connect").isEnabled());
	}
}

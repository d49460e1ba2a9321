package sarj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Drives the one running program of a test run, started from the working directory, against a
 * fake game server on this machine. Every event script records its variables in a system
 * property named after the event.
 */
final class Ui {

	static final String[][] EVENTS = { { "onLoad", "'ran'" }, { "onExit", "'ran'" },
		{ "onConnect", "'ran'" }, { "onDisconnect", "'ran'" }, { "onJoinRequest", "PLAYER_IP, PLAYER_PORT" },
		{ "onPlayerJoin", "PLAYER_NAME, PLAYER_IP, PLAYER_PORT" }, { "onPlayerLeave", "PLAYER_NAME" },
		{ "onAdminConnect", "'ran'" }, { "onAdminDisconnect", "'ran'" },
		{ "onPlayerSpeak", "PLAYER_NAME, SPEECH_TEXT" }, { "onTimeLeftNotify", "TIME_LEFT" },
		{ "onDataReceived", "DATA_STRING" } };

	static final String CONFIG = "lookandfeel=javax.swing.plaf.metal.MetalLookAndFeel\r\nrefresh=0\r\n";

	static Server server;

	static void write(String file, String text) throws IOException {
		Files.write(Paths.get(file), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
	}

	/** scripts.cfg with every event script enabled but the one named, and a one-second timed script */
	static String scriptsConfig(String disabled) {
		String cfg = "timed=tick.js;Interval;true;1;0\r\n";
		for (String[] e : EVENTS)
			cfg += e[0] + "=" + e[0] + ".js;" + !e[0].equals(disabled) + "\r\n";
		return cfg;
	}

	static synchronized void start() throws Exception {
		if (server != null) return;
		write("config.txt", CONFIG);
		write("scriptbuttons.cfg", "");
		for (String[] e : EVENTS)
			write(e[0] + ".js", "java.lang.System.setProperty('" + e[0] + "', [" + e[1] + "].join('|'));");
		write("tick.js", "java.lang.System.setProperty('tick', 'ran');");
		write("scripts.cfg", scriptsConfig(null));
		server = new Server();
		Sarj.main(new String[0]);
		await(() -> frame());
	}

	/** Connects the program to the fake server through the window, unless it is connected */
	static void connect() throws Exception {
		start();
		server.lines.clear();
		if (!button(frame(), "Connect").isEnabled()) return;
		Sarj.instance().setIPField("localhost");
		Sarj.instance().setPortField(Integer.toString(server.socket.getLocalPort()));
		Sarj.instance().setPasswordField("secret");
		click(button(frame(), "Connect"));
		server.expect("secret");
		server.expect("REFRESH");
		await(() -> !button(frame(), "Connect").isEnabled());
	}

	/** Polls until the call gives something other than null or false */
	static <T> T await(Callable<T> call) throws Exception {
		for (int i = 0; i < 100; i++) {
			T t = call.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	static String awaitProperty(String name) throws Exception {
		return await(() -> System.getProperty(name));
	}

	/** The main window: the frame that shows, with the Connect button */
	static JFrame frame() {
		for (Frame f : Frame.getFrames())
			if (f instanceof JFrame && f.isShowing() && button(f, "Connect") != null) return (JFrame) f;
		return null;
	}

	/** The first component under c, menus included, of the type that passes the test */
	static <T> T find(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
			: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T t = find(child, type, test);
			if (t != null) return t;
		}
		return null;
	}

	static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static JTextArea console() {
		return find(frame(), JTextArea.class, a -> true);
	}

	/** The text of the log console */
	static String log() {
		for (Window w : Window.getWindows())
			if (w instanceof LogDialog) return find(w, JTextArea.class, a -> true).getText();
		return "";
	}

	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks the item of the window's menu, such as "File" and "Scripts" */
	static void menu(String menu, String item) {
		click(button(find(frame(), JMenu.class, m -> menu.equals(m.getText())), item));
	}

	static JDialog dialog(String title) throws Exception {
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			return null;
		});
	}

	/** Types the text into the showing input dialog and presses OK */
	static void answer(String title, String text) throws Exception {
		JDialog d = dialog(title);
		JTextField field = find(d, JTextField.class, f -> true);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
		click(button(d, "OK"));
		await(() -> !d.isShowing());
	}

	static void press(String title, String buttonText) throws Exception {
		JDialog d = dialog(title);
		click(button(d, buttonText));
		await(() -> !d.isShowing());
	}

	static void showTab(String title) throws Exception {
		JTabbedPane tabs = find(frame(), JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	/** Right-clicks the component at the point and returns the popup menu that shows */
	static JPopupMenu popup(JComponent c, Point p) throws Exception {
		SwingUtilities.invokeAndWait(MenuSelectionManager.defaultManager()::clearSelectedPath);
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3)));
		return await(() -> {
			for (Window w : Window.getWindows()) {
				JPopupMenu m = find(w, JPopupMenu.class, menu -> menu.isShowing() && menu.getInvoker() == c);
				if (m != null) return m;
			}
			return null;
		});
	}

	/** A refresh packet of the given players, each {name, team, kills, deaths, ping, number, ip} */
	static byte[] packet(String map, Object[]... players) {
		byte[] data = new byte[1188];
		for (int i = 0; i < players.length; i++) {
			String name = (String) players[i][0];
			data[25 * i] = (byte) name.length();
			System.arraycopy(name.getBytes(StandardCharsets.ISO_8859_1), 0, data, 25 * i + 1, name.length());
			data[800 + i] = (byte) (int) (Integer) players[i][1];
			put(data, 832 + 2 * i, (Integer) players[i][2], 2);
			put(data, 896 + 2 * i, (Integer) players[i][3], 2);
			data[960 + i] = (byte) (int) (Integer) players[i][4];
			data[992 + i] = (byte) (int) (Integer) players[i][5];
			String[] ip = ((String) players[i][6]).split("\\.");
			for (int j = 0; j < 4; j++)
				data[1024 + 4 * i + j] = (byte) Integer.parseInt(ip[j]);
		}
		data[800 + players.length] = (byte) 255;
		for (int t = 0; t < 4; t++)
			put(data, 1152 + 2 * t, 100 * (t + 1), 2);
		data[1160] = (byte) map.length();
		System.arraycopy(map.getBytes(StandardCharsets.ISO_8859_1), 0, data, 1161, map.length());
		put(data, 1177, 20 * 60 * 60, 4);
		put(data, 1181, 10 * 60 * 60 + 30 * 60, 4);
		data[1185] = 15;
		data[1187] = 3;
		return data;
	}

	private static void put(byte[] data, int offset, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			data[offset + i] = (byte) (value >> (8 * i));
	}

	/** A fake game server: it records the lines each admin connection sends, one at a time */
	static class Server {
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		volatile Socket client;

		Server() throws IOException {
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = this.socket.accept()) {
						this.client = s;
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
						for (String line; (line = in.readLine()) != null; )
							this.lines.add(line);
					} catch (IOException e) { }
				}
			});
			t.setDaemon(true);
			t.start();
		}

		void send(String text) throws IOException {
			this.client.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
		}

		void refresh(byte[] packet) throws IOException {
			this.send("REFRESH\r\n");
			this.client.getOutputStream().write(packet);
		}

		/** Waits for the given line, passing over any others */
		void expect(String line) throws Exception {
			for (String got; (got = this.lines.poll(5, TimeUnit.SECONDS)) != null; )
				if (got.equals(line)) return;
			fail("server never got: " + line);
		}

		/** The next line must be the given one */
		void expectNext(String line) throws Exception {
			assertEquals(line, this.lines.poll(5, TimeUnit.SECONDS));
		}
	}
}

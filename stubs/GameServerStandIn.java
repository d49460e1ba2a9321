/*
 * A stand-in for the game server's remote admin port, not the server. It keeps a little match
 * state, answers REFRESH with a packet built from it, changes it on a few admin commands, prints
 * every line an admin sends on standard output and sends every line typed on standard input to
 * every admin. It listens on this machine only.
 *
 * Run: java stubs/GameServerStandIn.java PORT PASSWORD
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServerStandIn {

	static class Player {
		int number, team, kills, deaths, ping;
		String name, ip;
	}

	private static final Pattern ADD_BOT = Pattern.compile("/addbot(\\d) (.+)");
	private static final Pattern SET_TEAM = Pattern.compile("/setteam(\\d) (\\d+)");

	private final String password;
	private final List<OutputStream> admins = new ArrayList<>();

	// The match state
	private final List<Player> players = new ArrayList<>();
	private final int[] teamScores = new int[4];
	private String mapName = "Arena";
	private int gameType = 2;
	private int scoreLimit = 10;
	private int timeLimit = 20;
	private long timeLimitSet = System.currentTimeMillis();

	GameServerStandIn(String password) {
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		GameServerStandIn server = new GameServerStandIn(args[1]);
		ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		Thread console = new Thread(server::sendStandardInput);
		console.setDaemon(true);
		console.start();
		System.err.println("Listening on " + listener.getLocalSocketAddress());
		while (true) {
			Socket socket = listener.accept();
			new Thread(() -> server.serve(socket)).start();
		}
	}

	private void serve(Socket socket) {
		OutputStream out = null;
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			if (!password.equals(in.readLine())) {
				System.err.println("Wrong password, connection closed");
				return;
			}
			out = socket.getOutputStream();
			synchronized (admins) {
				admins.add(out);
			}
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println(line);
				if (line.equals("REFRESH")) {
					byte[] packet = packet();
					synchronized (out) {
						out.write("REFRESH\r\n".getBytes(StandardCharsets.ISO_8859_1));
						out.write(packet);
						out.flush();
					}
				} else {
					command(line);
				}
			}
		} catch (IOException e) {
			System.err.println("Connection lost: " + e.getMessage());
		} finally {
			synchronized (admins) {
				admins.remove(out);
			}
		}
	}

	private synchronized void command(String line) {
		Matcher m;
		if ((m = ADD_BOT.matcher(line)).matches() && players.size() < 32) {
			Player p = new Player();
			p.team = Integer.parseInt(m.group(1));
			p.name = m.group(2);
			p.ip = "0.0.0.0";
			p.number = 1;
			while (find(p.number) != null) p.number++;
			players.add(p);
		} else if ((m = SET_TEAM.matcher(line)).matches() && find(Integer.parseInt(m.group(2))) != null) {
			find(Integer.parseInt(m.group(2))).team = Integer.parseInt(m.group(1));
		} else if (line.startsWith("/kick ") || line.startsWith("/ban ")) {
			players.remove(find(number(line.substring(line.indexOf(' ') + 1))));
		} else if (line.startsWith("/map ")) {
			mapName = line.substring(5).trim();
		} else if (line.startsWith("/limit ")) {
			scoreLimit = number(line.substring(7));
		} else if (line.startsWith("/timelimit ")) {
			timeLimit = number(line.substring(11));
			timeLimitSet = System.currentTimeMillis();
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private Player find(int number) {
		for (Player p : players)
			if (p.number == number) return p;
		return null;
	}

	/** The 1188-byte refresh packet, laid out as the admin client reads it */
	private synchronized byte[] packet() {
		byte[] data = new byte[1188];
		for (int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			byte[] name = p.name.getBytes(StandardCharsets.ISO_8859_1);
			int length = Math.min(name.length, 24);
			data[25 * i] = (byte) length;
			System.arraycopy(name, 0, data, 25 * i + 1, length);
			data[800 + i] = (byte) p.team;
			put(data, 832 + 2 * i, p.kills, 2);
			put(data, 896 + 2 * i, p.deaths, 2);
			data[960 + i] = (byte) p.ping;
			data[992 + i] = (byte) p.number;
			String[] ip = p.ip.split("\\.");
			for (int j = 0; j < 4; j++)
				data[1024 + 4 * i + j] = (byte) Integer.parseInt(ip[j]);
		}
		if (players.size() < 32) data[800 + players.size()] = (byte) 255;
		for (int t = 0; t < 4; t++)
			put(data, 1152 + 2 * t, teamScores[t], 2);
		byte[] map = mapName.getBytes(StandardCharsets.ISO_8859_1);
		data[1160] = (byte) Math.min(map.length, 16);
		System.arraycopy(map, 0, data, 1161, data[1160]);
		// Times are in sixtieths of a second
		long left = timeLimit * 3600L - (System.currentTimeMillis() - timeLimitSet) * 60 / 1000;
		put(data, 1177, timeLimit * 3600, 4);
		put(data, 1181, (int) Math.max(left, 0), 4);
		data[1185] = (byte) scoreLimit;
		data[1187] = (byte) gameType;
		return data;
	}

	private static void put(byte[] data, int offset, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			data[offset + i] = (byte) (value >> (8 * i));
	}

	private void sendStandardInput() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				byte[] bytes = (line + "\n").getBytes(StandardCharsets.ISO_8859_1);
				synchronized (admins) {
					for (OutputStream out : admins) {
						try {
							synchronized (out) {
								out.write(bytes);
								out.flush();
							}
						} catch (IOException e) {
							System.err.println("Send failed: " + e.getMessage());
						}
					}
				}
			}
		} catch (IOException e) {
			System.err.println("Standard input: " + e.getMessage());
		}
	}
}

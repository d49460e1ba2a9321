package sarj;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class handles the TCP connection of the RCON client
 * A listener is supplied in the constructor, this listener
 * is notified on events such as an established connection
 * or a disconnection
 *
 */
public class Connection {

	/** The connection between the server and the RCON client */
	private Socket socket;

	/** Used to notify the listener (gui) of an event */
	private ConnectionListener listener;

	/** The input stream of the socket */
	private InputStream is;

	/**
	 * The socket stays null until connect() succeeds, so isClosed() reports true and isConnected()
	 * reports false before then.
	 */
	public Connection(ConnectionListener listener) {
		this.listener = listener;
		this.socket = null;
	}

	/**
	 * Builds a connection with the given host and port pair. If established,
	 * the listener's onConnected() method will be called.
	 * The method can throw either UnknownHostException or IOException
	 * in case of network errors.
	 *
	 * @param host The host to connect to, host can be either an IP address
	 * 			   "127.0.0.1" or a hostname string "localhost".
	 * @param port The port to connect to.
	 */
	public void connect(String host, int port) throws UnknownHostException, IOException {
		// The Socket constructor blocks until connected or throws, so the listener hears
		// onConnected only after both socket and input stream are set.
		this.socket = new Socket(host, port);
		this.is = this.socket.getInputStream();
		listener.onConnected();
		return;
	}

	/**
	 * Closes the TCP connection
	 */
	public void disconnect() {
		// This guard makes repeated calls harmless; onDisconnected fires only when this call
		// actually closed an open socket.
		if (socket != null && !socket.isClosed()) {
			try {
				this.socket.close();
				listener.onDisconnected();
			} catch (IOException e) {
				listener.onError("IO Exception while disconnecting");
				return;
			}
		}
	}

	/**
	 * Sends data to the connected host
	 *
	 * @param data The data to send
	 */
	public void sendData(String data) {
		// Null, empty or whitespace-only data is never sent; it is reported through
		// Sarj.printError instead.
		if (this.isConnected() &&
			data != null && data.trim().length() > 0) {
			try {
				socket.getOutputStream().write(data.getBytes());
			} catch (IOException e) {
				// A failure on an already closed socket is dropped; otherwise the connection is
				// closed before the listener is told of the error.
				if (!socket.isClosed()) {
					this.disconnect();
					listener.onError("IO Exception while sending data");
				}
			}
		} else {
			Sarj.printError("Couldn't send: '" + data + "'");
		}
	}

	/**
	 * Returns whether this connection is closed
	 *
	 * @return true if socket is not set or isClosed() returns true
	 */
	public boolean isClosed() {
		if (socket != null) {
			return socket.isClosed();
		} else {
			return true;
		}
	}

	/**
	 * Returns whether this connection is connected
	 *
	 * @return true if the socket is set, connected and not closed
	 */
	public boolean isConnected() {
		if (socket != null) {
			// A closed socket still reports isConnected() as true
			return socket.isConnected() && !socket.isClosed();
		} else {
			return false;
		}
	}

	/**
	 * A socket read method, to be able to read directly
	 * from the socket's input stream.
	 *
	 * @return A single byte of data.
	 */
	public int read() throws IOException {
		if(is == null) {
			is = socket.getInputStream();
		}

		// Returns -1 at end of stream, as InputStream.read does.
		return is.read();
	}

	/**
	 * Similar functionality to the read method, but reads a whole
	 * line (= a string).
	 *
	 * @return A string up to and including a newline character. An
	 * 			IOException is thrown if the end of stream is reached first.
	 */
	public String readString()  throws IOException {
		if(is == null) {
			is = socket.getInputStream();
		}

		// Starting at 0 makes the loop read at least once; the newline is kept in the result and
		// each byte becomes one char, with no charset decoding.
		int input = 0;
		StringBuffer sb = new StringBuffer();
		while (input != '\n' && input != -1) {
			input = is.read();
			if (input != -1)
				sb.append((char) input);
			else
				throw new IOException();
		}
		return sb.toString();
	}

	/**
	 * Skips the specified amount of bytes
	 */
	public void skip(int count) throws IOException {
		if(is == null) {
			is = socket.getInputStream();
		}

		// skip may skip fewer bytes than asked; skipNBytes skips them all or throws at end of stream
		is.skipNBytes(count);
	}
}

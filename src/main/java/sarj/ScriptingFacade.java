package sarj;

/**
 * The operations exposed to scripts are reading and setting the window's fields, connecting and
 * disconnecting, console output, sending RCON data, and looking up player or team data by name or
 * as whole tables.
 */
public interface ScriptingFacade {

	/**
	 * Gets the name of the current map
	 *
	 * @return The current map in the client game
	 */
	public String getCurrentMap();

	/**
	 * Gets the client's game type
	 *
	 * @return The game type of the client game
	 */
	public String getGameType();

	/**
	 * Gets the client's game's original time limit
	 *
	 * @return The original time limit of the client game
	 */
	public int getTimeLimit();

	/**
	 * Gets the client's game's score limit
	 *
	 * @return The score limit of the client game
	 */
	public int getScoreLimit();

	/**
	 * Gets the client's game's time left
	 *
	 * @return How long is left until the match will end
	 */
	public int getTimeLeft();

	/**
	 * Gets the number of current players, including spectators
	 *
	 * @return Number of players playing active game
	 */
	public int getNumPlayers();

	/** Sets the title of the SarJ window */
	public void setWindowTitle(String title);

	/** Gets the title of the SarJ window */
	public String getWindowTitle();

	/** Gets the IP in the IP field of the SarJ window */
	public String getIPField();

	/** Gets the port in the port field of the SarJ window */
	public String getPortField();

	/** Gets the password in the password field of the SarJ window */
	public String getPasswordField();

	/** Gets the command in the command box of the SarJ window */
	public String getCommandBox();

	/** Sets the IP in the IP field of the SarJ window */
	public void setIPField(String ip);

	/** Sets the port in the port field of the SarJ window */
	public void setPortField(String port);

	/** Sets the password in the password field of the SarJ window */
	public void setPasswordField(String password);

	/** Sets the command in the command box of the SarJ window */
	public void setCommandBox(String command);

	/** Clears all the console messages in the SarJ window */
	public void clearConsole();

	/** Disconnects the TCP connection to the RCON host */
	public void disconnectClient();

	/**
	 * Connects to a host
	 * @param host The host to connect to
	 * @param port The port to connect to
	 */
	public void connectClient(String host, int port);

	/**
	 * Establishes a connection to the game server using the IP, port and password
	 * set in the client's GUI.
	 */
	public void connectClient();

	/** Writes text to the SarJ console */
	public void writeToConsole(String msg);

	/** Sends the given string to the RCON connection */
	public void sendData(String data);

	/**
	 * Gets information for a given (partial or full) player name
	 *
	 * @param name The name of the player
	 * @return The player's information
	 */
	public String[] getPlayerData(String name);

	/**
	 * Gets the current information of the server's players
	 *
	 * @return A 2D array of the players' information
	 */
	public String[][] getPlayerData();

	/**
	 * Gets information for a given team
	 *
	 * @param name The name of the team
	 * @return The team's information
	 */
	public String[] getTeamData(String name);

	/**
	 * Gets the current info of the server's teams
	 *
	 * @return A 2D array of team data
	 */
	public String[][] getTeamData();

}

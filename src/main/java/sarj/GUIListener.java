package sarj;

/**
 * Listener used to communicate actions from the GUI to sarj
 */
public interface GUIListener {

	/**
	 * Called when user clicked the connect button
	 */
	public void onConnect(String ip, int port, String password);

	/**
	 * Called when user clicked the disconnect button
	 */
	public void onDisconnect();

	/**
	 * Called when user clicked the exit menu item or closed the window
	 */
	public void onExit();

	/**
	 * Called when the user clicked any of the action buttons
	 */
	public void onAction(int action);

	/**
	 * Called when the user manually clicks refresh or when
	 * the refresh timer activates
	 */
	public void onRefresh();

	/**
	 * Called when admin enters a command to the command box
	 * and clicks the send button or imitates such action
	 * by pressing Enter
	 */
	public void onCommand(String command);

	/**
	 * Called when admin clicks the "kick player" menu item
	 */
	public void onKickPlayer(int playerID);

	/**
	 * Called when admin clicks the "ban player" menu item
	 */
	public void onBanPlayer(int playerID);

	/**
	 * Called when admin manually adds a new admin or
	 * promotes a spectator as admin
	 */
	public void onAddAdmin(String ip);

	/**
	 * Called when admin selects one of the admins
	 * listed in the "Active admins" tab menu and
	 * clicks the "remove admin" menu item
	 */
	public void onRemoveAdmin(String ip);

	/**
	 * Called when admin selects one of the active players
	 * listed on the "Players" tab menu and clicks the
	 * "set team" menu item
	 */
	public void onSetTeam(int playerID, int team);

	/**
	 * Called when admin clicks one of the script buttons
	 */
	public void onScriptButtonClick(String name, String scriptFile);

}

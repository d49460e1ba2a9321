package sarj;

/**
 * Connection listener interface provides calling method to
 * methods when there are changes to TCP connection status.
 */
public interface ConnectionListener {

	/**
	 * Called when a TCP connection is successfully established
	 */
	public void onConnected();

	/**
	 * Called when a TCP connection is lost
	 */
	public void onDisconnected();

	/**
	 * Called when an error occurs
	 */
	public void onError(String e);

}

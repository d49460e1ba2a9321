/*
 * Window listener holding a LogDialog that prints "ok" to standard output when a window closes.
 */
package sarj;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LogDialogWindowListener extends WindowAdapter {

	final LogDialog ld;
	LogDialogWindowListener(LogDialog ld) {
		this.ld = ld;
	}

	public void windowClosed(WindowEvent e) {
		System.out.println("ok");
	}
	
}

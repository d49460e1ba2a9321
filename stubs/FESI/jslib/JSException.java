/*
 * Stand-in for the FESI interpreter's exception class, which no registry serves; the
 * evaluation itself is handed on to Rhino (see JSGlobalObject).
 */
package FESI.jslib;

public class JSException extends Exception {

	private static final long serialVersionUID = 5947847346149275958L;

	public JSException(String message) {
		super(message);
	}
}

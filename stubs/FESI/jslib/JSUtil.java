/*
 * Stand-in for the FESI interpreter's entry point, which no registry serves; it hands the work
 * on to Rhino.
 */
package FESI.jslib;

import org.mozilla.javascript.Context;

public class JSUtil {

	/**
	 * Makes one global scope with the standard objects, which include the Java access
	 * (Packages, java) that the named FESI extensions would have added.
	 */
	public static JSGlobalObject makeEvaluator(String[] extensions) throws JSException {
		try (Context cx = Context.enter()) {
			return new JSGlobalObject(cx.initStandardObjects());
		} catch (RuntimeException e) {
			throw new JSException(e.getMessage());
		}
	}
}

/*
 * Stand-in for the FESI interpreter's global object, which no registry serves; it hands the
 * work on to one shared Rhino scope. Each call enters its own Rhino context, so calls may come
 * from any thread.
 */
package FESI.jslib;

import java.util.Arrays;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSGlobalObject {

	private final Scriptable scope;

	JSGlobalObject(Scriptable scope) {
		this.scope = scope;
	}

	/** Defines a variable in the global scope, which later scripts read */
	public void setMember(String name, Object value) throws JSException {
		try (Context cx = Context.enter()) {
			ScriptableObject.putProperty(scope, name, Context.javaToJS(value, scope));
		} catch (RuntimeException e) {
			throw new JSException(e.getMessage());
		}
	}

	/**
	 * Runs body as a function whose parameters are argNames, called with argValues, and returns
	 * what the body returns (null when it returns nothing).
	 */
	public Object evalAsFunction(String body, String[] argNames, Object[] argValues) throws JSException {
		try (Context cx = Context.enter()) {
			String params = argNames == null ? "" : String.join(",", argNames);
			Function f = cx.compileFunction(scope, "function (" + params + ") {\n" + body + "\n}", "script", 0, null);
			Object result = f.call(cx, scope, scope, argValues == null ? new Object[0] : Arrays.copyOf(argValues, argValues.length, Object[].class));
			return result instanceof Undefined ? null : Context.jsToJava(result, Object.class);
		} catch (RhinoException e) {
			throw new JSException(e.getMessage());
		}
	}
}

/*
 * Defines what a script-language driver offers: running script text or a script file with named
 * arguments, reporting the extensions and language names it handles, and setting variables.
 */
package scripting;

public interface InterpreterDriver
{
	public void executeScript (String scriptData, String[] argNames, String[] argValues) throws InterpreterException;
	public void executeScriptFile (String fileName, String[] argNames, String[] argValues) throws InterpreterException;
	public String[] getSupportedExtensions ();
	public String[] getSupportedLanguages ();
	public void setVariable (String varName, String varValue);
	
	public static class InterpreterException extends Exception
	{
		private static final long serialVersionUID = 5947847346149275958L;
		/**
		 * Wraps whatever exception a driver hit, and toString shows it inside its own text.
		 */
		private Exception underlyingException;
		public InterpreterException (Exception underlyingException)
		{
			this.underlyingException = underlyingException;
		}
		public String toString ()
		{
			return "Interpreter Exception (Underlying exception: " + underlyingException + ")";
		}
	};
}

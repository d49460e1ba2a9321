package scripting;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import sarj.Sarj;

public class JSInterpreterDriver implements InterpreterDriver, Runnable
{
	/**
	 * Static, so every instance shares one evaluator, and constructing another instance replaces
	 * it.
	 */
	private static JSGlobalObject   interpreter;
	private static JSInterpreterDriver instance;
	
	private String   scriptData;
	private String[] argNames, argValues;
	
	/**
	 * The last script thread started. A shutdown hook waits for it, so a script started just
	 * before the program exits, such as onExit, still runs.
	 */
	private static Thread lastThread;
	
	/**
	 * Loading this class creates the interpreter and registers the driver once.
	 */
	static
	{
		try
		{
			instance = new JSInterpreterDriver ();
			InterpreterDriverManager.registerDriver (instance);
		}
		// the driver stays unregistered if the interpreter cannot be created
		catch (Exception fe) {}
		Runtime.getRuntime ().addShutdownHook (new Thread ()
		{
			public void run ()
			{
				try { if (lastThread != null) lastThread.join (5000); } catch (InterruptedException e) {}
			}
		});
	}
	
	public JSInterpreterDriver () throws JSException
	{
		String pkgs[] =
			new String[] {
				"FESI.Extensions.BasicIO",
				"FESI.Extensions.FileIO",
				"FESI.Extensions.JavaAccess" };
		try
		{
			interpreter = JSUtil.makeEvaluator (pkgs);
		}
		catch (JSException je)
		{
			Sarj.printError ("Exception: Cannot initialise FESI interpreter (" + je.getMessage () + ")");
			throw je;
		}
	}
	
	/**
	 * Holds one script run's values, which its run reads.
	 */
	private JSInterpreterDriver (String scriptData, String[] argNames, String[] argValues)
	{
		this.scriptData = scriptData;
		this.argNames   = argNames;
		this.argValues  = argValues;
	}
	
	/**
	 * Each run gets its own copy of the values, so scripts started one after another each run
	 * with their own.
	 */
	public void executeScript (String scriptData, String[] argNames, String[] argValues) throws InterpreterException
	{
		// The script runs on a new thread, so this returns before it finishes, and evaluation
		// errors are printed rather than thrown.
		(lastThread = new Thread (new JSInterpreterDriver (scriptData, argNames, argValues))).start ();
	}
	
	/**
	 * Reads the whole file, ending each line with a newline. Only read errors are thrown;
	 * evaluation happens later on a new thread.
	 */
	public void executeScriptFile (String fileName, String[] argNames, String[] argValues) throws InterpreterException
	{
		String scriptData = "";
		try
		{
			String line = new String ();
			BufferedReader br = new BufferedReader (new FileReader (fileName));
			while (line != null)
			{
				line = br.readLine ();
				if (line != null)
					scriptData += line + "\n";
			}
			br.close ();
		}
		catch (FileNotFoundException e)
		{
			throw new InterpreterException (e);
		}
		catch (IOException e)
		{
			throw new InterpreterException (e);
		}
		this.executeScript (scriptData, argNames, argValues);
	}
	
	public String[] getSupportedExtensions ()
	{
		return new String[] { "js", "es" };
	}
	
	public String[] getSupportedLanguages ()
	{
		return new String[] {"JavaScript", "EcmaScript" };
	}
	
	public void setVariable (String name, String value)
	{
		try
		{
			// Does nothing when no interpreter was created.
			if (interpreter != null)
				interpreter.setMember (name, value);
		}
		// variables that cannot be set are ignored
		catch (JSException je) {}
	}
	
	public void run ()
	{
		Object message = null;
		try
		{
			message = interpreter.evalAsFunction (scriptData, argNames, argValues);
			// A non-null script result is printed as an error message.
			if (message != null) Sarj.printError (message.toString ());
		}
		catch (JSException je)
		{
			Sarj.printError ("Interpreter exception: " + je);
		}
	}
}

/*
 * Routes script runs to registered drivers by language name or file extension, keeping all state
 * in static tables shared by every caller. A driver must be registered before its language or
 * extension can be run. A failed lookup prints an error and returns without throwing. Variables go
 * to every registered driver.
 */
package scripting;

import java.util.ArrayList;
import java.util.HashMap;

import sarj.Sarj;

public class InterpreterDriverManager
{
	private static HashMap<String, InterpreterDriver> extensionDriverMap = new HashMap<String, InterpreterDriver> ();
	private static HashMap<String, InterpreterDriver> languageDriverMap  = new HashMap<String, InterpreterDriver> ();
	private static ArrayList<InterpreterDriver>       driverList         = new ArrayList<InterpreterDriver> ();
	
	private InterpreterDriverManager ()
	{
	}
	
	public static void registerDriver (InterpreterDriver driver)
	{
		if (driver == null) return;
		
		// Registering the same driver twice lists it twice, so setVariable reaches it twice.
		driverList.add (driver);
		
		String[] supportedExtensions = driver.getSupportedExtensions ();
		// A later driver naming the same extension or language replaces the earlier one in the
		// map, while both stay in driverList.
		for (int i = 0; i < supportedExtensions.length; i++)
			extensionDriverMap.put (supportedExtensions[i], driver);
		
		String[] supportedLanguages = driver.getSupportedLanguages ();
		for (int i = 0; i < supportedLanguages.length; i++)
			languageDriverMap.put (supportedLanguages[i], driver);
	}
	
	public static void executeScript (String scriptData, String language, String[] argNames, String[] argValues) throws InterpreterDriver.InterpreterException
	{
		InterpreterDriver driver = languageDriverMap.get (language);
		if (driver == null)
		{
			Sarj.printError ("No driver installed to handle language: " + language);
			return;
		}
		driver.executeScript (scriptData, argNames, argValues);
	}
	
	public static void executeScriptFile (String fileName, String[] argNames, String[] argValues) throws InterpreterDriver.InterpreterException
	{
		if (fileName == null) return;
		
		// With no dot, lastIndexOf gives -1, so the whole name is used: "run" stays "run",
		// "dir/a.b.js" gives "js" and "x." gives an empty string.
		String extension = fileName.substring (fileName.lastIndexOf ('.') + 1);
		
		if ((extension == null) || (extension.length () == 0))
		{
			Sarj.printError ("Invalid script file extension: " + fileName);
			return;
		}

		// Keys match exactly, so "JS" finds no driver registered for "js".
		InterpreterDriver driver = extensionDriverMap.get (extension);
		if (driver == null)
		{
			Sarj.printError ("No driver installed to handle extension: " + extension);
			return;
		}
		
		driver.executeScriptFile (fileName, argNames, argValues);
	}
	
	public static void setVariable (String name, String value)
	{
		for (InterpreterDriver driver: driverList) 
			driver.setVariable (name, value);
	}
}

/*
 * Hands scripts to InterpreterDriverManager by file extension and by language name, then watches
 * the system properties they set or the LogDialog's text. It polls because a script may finish
 * after the call returns. Variables are either paired by index in the call or set beforehand with
 * setVariable.
 */
package scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

import sarj.LogDialog;

/**
 * Scripts handed to the JavaScript driver by file extension and by language name.
 */
public class InterpreterDriverManagerTest {

	@BeforeClass
	public static void loadDriver() throws Exception {
		// Loads and initializes the JavaScript driver class before any test hands over a script.
		Class.forName("scripting.JSInterpreterDriver");
	}

	static String await(String property) throws Exception {
		// Up to 100 polls 50 ms apart, about five seconds; returns null if the property never
		// appears.
		for (int i = 0; i < 100 && System.getProperty(property) == null; i++)
			Thread.sleep(50);
		return System.getProperty(property);
	}

	static String log() {
		for (Window w : Window.getWindows())
			if (w instanceof LogDialog) {
				// The log is a JTextArea seen through the scroll pane that is the dialog's first
				// content component; "" when no log window is open.
				JScrollPane pane = (JScrollPane) ((LogDialog) w).getContentPane().getComponent(0);
				return ((JTextArea) pane.getViewport().getView()).getText();
			}
		return "";
	}

	@Test
	public void runsFilesByExtensionAndTextByLanguageWithTheirVariables() throws Exception {
		Files.writeString(Paths.get("args.js"), "java.lang.System.setProperty('js', FIRST + SECOND);");
		Files.writeString(Paths.get("plain.es"), "java.lang.System.setProperty('es', 'ran');");
		// Names and values pair by index, so FIRST + SECOND gives "ab"; null arrays below mean no
		// variables.
		InterpreterDriverManager.executeScriptFile("args.js", new String[] { "FIRST", "SECOND" }, new String[] { "a", "b" });
		InterpreterDriverManager.executeScriptFile("plain.es", null, null);
		InterpreterDriverManager.setVariable("GREETING", "hello");
		InterpreterDriverManager.executeScript("java.lang.System.setProperty('language', GREETING);", "EcmaScript", null, null);
		assertEquals("ab", await("js"));
		assertEquals("ran", await("es"));
		assertEquals("hello", await("language"));
	}

	@Test
	public void scriptsStartedTogetherEachRunWithTheirOwnValues() throws Exception {
		Files.writeString(Paths.get("first.js"), "java.lang.System.setProperty('first' + N, 'first');");
		Files.writeString(Paths.get("second.js"), "java.lang.System.setProperty('second' + N, 'second');");
		// 100 runs of two scripts share the name N. Each sets a property keyed by its own N, so a
		// run that read another run's value would leave one of them unset.
		for (int i = 0; i < 50; i++) {
			InterpreterDriverManager.executeScriptFile("first.js", new String[] { "N" }, new String[] { "" + i });
			InterpreterDriverManager.executeScriptFile("second.js", new String[] { "N" }, new String[] { "" + i });
		}
		for (int i = 0; i < 50; i++) {
			assertEquals("first", await("first" + i));
			assertEquals("second", await("second" + i));
		}
	}

	@Test
	public void aScriptsResultReachesTheLogAsItsText() throws Exception {
		InterpreterDriverManager.executeScript("return 42;", "JavaScript", null, null);
		// The result may come back as 42 or as 42.0, so the pattern accepts either after the log
		// line's closing bracket.
		for (int i = 0; i < 100 && !log().matches("(?s).*\\] 42(\\.0)?\n.*"); i++)
			Thread.sleep(50);
		assertTrue(log(), log().matches("(?s).*\\] 42(\\.0)?\n.*"));
	}

	@Test
	public void unknownDriversAndScriptErrorsAreLoggedAndMissingFilesThrow() throws Exception {
		// An unknown extension or language is logged, not thrown, while a missing file throws at
		// once. The loop waits for the script error, which reaches the log later.
		InterpreterDriverManager.executeScriptFile("script.py", null, null);
		InterpreterDriverManager.executeScript("print 1", "Python", null, null);
		InterpreterDriverManager.executeScript("this is not javascript", "JavaScript", null, null);
		assertThrows(InterpreterDriver.InterpreterException.class,
			() -> InterpreterDriverManager.executeScriptFile("missing.js", null, null));
		for (int i = 0; i < 100 && !log().contains("Interpreter exception"); i++)
			Thread.sleep(50);
		assertTrue(log().contains("No driver installed to handle extension: py"));
		assertTrue(log().contains("No driver installed to handle language: Python"));
		assertTrue(log(), log().contains("Interpreter exception: "));
	}
}

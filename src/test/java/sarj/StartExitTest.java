/*
 * Starts the program in a JVM of its own, in a fresh temp directory holding its own config and
 * scripts. There onLoad records the look and feel, whether the first frame shows and the window
 * title, then asks the program to exit. The test needs the process to end with code 0 within a
 * minute, with onExit's file written.
 */
package sarj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the program as a user does, in a directory of its own, and lets its onLoad script exit
 * it.
 */
public class StartExitTest {

	@Test
	public void startsInTheChosenLookRunsOnLoadThenOnExitAndEnds() throws Exception {
		Path dir = Files.createTempDirectory("sarj");
		Files.writeString(dir.resolve("config.txt"), "lookandfeel=javax.swing.plaf.nimbus.NimbusLookAndFeel\r\nrefresh=0\r\n");
		Files.writeString(dir.resolve("scriptbuttons.cfg"), "");
		Files.writeString(dir.resolve("scripts.cfg"), "onLoad=load.js;true\r\nonExit=exit.js;true\r\n");
		Files.writeString(dir.resolve("load.js"), "var out = new java.io.FileWriter('started.txt');\n"
			+ "out.write(javax.swing.UIManager.getLookAndFeel().getName() + '|' + java.awt.Frame.getFrames()[0].isShowing()"
			+ " + '|' + Packages.sarj.Sarj.instance().getWindowTitle());\n"
			+ "out.close();\nPackages.sarj.Sarj.instance().onExit();");
		Files.writeString(dir.resolve("exit.js"), "java.lang.Thread.sleep(500); new java.io.FileWriter('exited.txt').close();");

		// The child runs with the test's classpath and the temp directory as its working
		// directory, so it reads the config there and the scripts write their files there.
		Process program = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), "sarj.Sarj").directory(dir.toFile()).inheritIO().start();
		assertTrue(program.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
		assertEquals("Nimbus|true|SARJ 1.2.0", new String(Files.readAllBytes(dir.resolve("started.txt")), StandardCharsets.UTF_8));
		// exit.js sleeps 500 ms before writing, so its file exists only if the program waited for
		// onExit before ending.
		assertTrue(Files.exists(dir.resolve("exited.txt")));
	}
}

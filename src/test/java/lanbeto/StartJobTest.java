/*
 * Runs the program twice as separate JVM processes that share one temporary APPDATA folder, and
 * checks that the second start reports "already running" and ends while the first keeps going. The
 * first process is polled until its settings.xml appears. The second is launched only after that,
 * so it starts once the first has got far enough to write its files.
 */
package lanbeto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Job 1: the program's own start builds the window and runs the timer chain, which saves
 * settings.xml; a second start finds the lock taken and exits.
 */
public class StartJobTest {

	private static Process start(File appData) throws Exception {
		// Uses the java binary of the running JVM and the same class path, so the child loads the
		// same program and test classes.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "lanbeto.LanbeTo");
		// The program takes its data folder from APPDATA, so both children use the temporary
		// folder rather than the user's.
		pb.environment().put("APPDATA", appData.getPath());
		// Merging stderr into stdout lets the "already running" text be found whichever stream
		// prints it.
		pb.redirectErrorStream(true);
		return pb.start();
	}

	@Test
	public void secondStartExitsOnTheLock() throws Exception {
		File appData = Files.createTempDirectory("lanbeto-start").toFile();
		File settings = new File(appData, "LanbeTo" + File.separator + "settings.xml");
		Process first = start(appData);
		try {
			// Polls every 100 ms, at most 300 times, which is about 30 s in all.
			for (int i = 0; i < 300 && !settings.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue("the timer chain saves settings", settings.exists());
			Process second = start(appData);
			assertTrue("second start exits", second.waitFor(20, TimeUnit.SECONDS));
			// With the "\\A" delimiter, next() returns the whole remaining output as one token.
			String out = new Scanner(second.getInputStream()).useDelimiter("\\A").next();
			assertTrue(out, out.contains("already running"));
			assertFalse(second.isAlive());
			assertTrue("first start goes on", first.isAlive());
		} finally {
			// Kills the first process even when an assertion has failed, and waits for it so it
			// does not outlive the test.
			first.destroyForcibly().waitFor();
		}
	}
}

/*
 * Checks that one FilesDownloader can run twice. Each round queues a local file download, starts
 * the thread, waits for the logo refresh signalled at the end and for the thread to finish, then
 * compares the copied bytes.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lanbeto.LanbeTo;

public class FilesDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void startsAgainAfterAFinishedRun() throws Exception {
		// Points the static data folder at a temporary one.
		LanbeTo.appDataDir = tmp.newFolder("data").getPath() + File.separator;
		final Semaphore refreshed = new Semaphore(0);
		LanbeTo lanbeTo = new LanbeTo() {
			@Override
			public void refreshLogosDataIfNotBusy() {
				// Releases one permit per refresh call, so each round waits for its own run.
				refreshed.release();
			}
		};
		FilesDownloader filesDownloader = new FilesDownloader(lanbeTo);
		for (String name : new String[] {"one.png", "two.png"}) {
			File source = tmp.newFile("source-" + name);
			Files.write(source.toPath(), name.getBytes("UTF-8"));
			File target = new File(tmp.getRoot(), name);
			// Each download is given as its name, its target path and the file URI of its source.
			filesDownloader.addDownload(new String[] {name, target.getPath(), source.toURI().toString()});
			// In the second round, start is called again on the same object after its first run
			// has ended.
			filesDownloader.start();
			refreshed.acquire();
			while (filesDownloader.isAlive()) Thread.sleep(10);
			assertArrayEquals(name.getBytes("UTF-8"), Files.readAllBytes(target.toPath()));
			assertFalse(filesDownloader.isHasDownloads());
		}
	}
}

package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.Callable;


import lanbeto.ProgramFixture;
import player.osdlib.OSDListWindow;

import org.junit.Test;

/**
 * Job 13 (and job 1's last part): a start with a video file plays it in display mode; stopped, its
 * position is kept and the files list of the media folder (Properties: media files directory)
 * comes back; played again from the list, it resumes at the kept position.
 */
public class FilesJobTest {

	@Test
	public void playBrowseAndResume() throws Exception {
		File media = Files.createTempDirectory("files-job").toFile();
		final File film = new File(media, "film.ts");
		RandomAccessFile raf = new RandomAccessFile(film, "rw");
		raf.setLength(10000000);	// 20 s on the stand-in
		raf.close();
		ProgramFixture.setStatic("startupVideoFilename", film.getPath());
		ProgramFixture p = ProgramFixture.start("<Settings><MediaFilesDirectory value=\"" + media + "\"/></Settings>");
		assertEquals(2, p.lanbeTo.getGUIMode());
		final OSDScreen osd = ((Display) p.get("display")).osdScreen;
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return osd.graph != null && osd.graph.getTime() > 1500;
			}
		}, 15000);
		assertEquals(OSDScreen.FILES_MODE, osd.getSourceMode());
		ProgramFixture.key(osd, KeyEvent.VK_A, 0);	// next audio track of a file that has none

		ProgramFixture.key(osd, KeyEvent.VK_X, 0);
		String[] kept = osd.hmPlayedURLs.get("" + film.getPath().hashCode());
		assertTrue(Integer.parseInt(kept[0]) > 1500);
		assertTrue(new File(p.appData, "PlayedURLs.txt").isFile());
		OSDFilesWindow files = (OSDFilesWindow) DisplayJobTest.field(osd, "osdFilesWindow");
		assertTrue("the files list comes back after a stop", files.isNeedToShow());
		assertEquals(media.getPath() + File.separator, files.getFolder());

		files.setSelectedItemNum(1);	// "..", film.ts
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);
		assertTrue(((OSDListWindow) DisplayJobTest.field(osd, "osdSeekPosWindow")).isNeedToShow());
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);	// Yes: start from the kept position
		final int keptPos = Integer.parseInt(kept[0]);
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return osd.graph != null && osd.graph.getTime() >= keptPos;
			}
		}, 15000);
	}

}

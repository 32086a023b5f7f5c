/*
 * Runs EPGReader and EPGWriter against a small gzipped XMLTV file, which is written once into a
 * temporary application data directory before any test runs. The reader test checks channel names,
 * time-zone conversion and start-time ordering. The writer test keeps only the connected channel,
 * saves the result and reads it back with EPGReader. Both writer steps report success as 0, and a
 * missing source gives 1.
 */
package xmltv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import org.junit.BeforeClass;
import org.junit.Test;

public class EPGReaderWriterTest {

	// "Late" comes first in the file but starts an hour after "Early" (18:00 and 17:00 UTC)
	private static final String XMLTV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE tv SYSTEM \"xmltv.dtd\">\n<tv>\n"
			+ "<channel id=\"one\"><display-name lang=\"en\">One</display-name><display-name>1</display-name></channel>\n"
			+ "<channel id=\"two\"/>\n"
			+ "<programme start=\"20240301210000 +0300\" stop=\"20240301220000 +0300\" channel=\"one\"><title>Late</title></programme>\n"
			+ "<programme start=\"20240301120000 -0500\" stop=\"20240301130000 -0500\" channel=\"one\">"
			+ "<title>Early</title><desc>Desc</desc><category>News</category></programme>\n"
			+ "<programme start=\"20240301100000 +0000\" stop=\"20240301110000 +0000\" channel=\"two\"><title>Other</title></programme>\n"
			+ "</tv>\n";

	@BeforeClass
	public static void writeEPG() throws Exception {
		// appDataDir is a static shared by every test here, and file names are appended to it
		// directly, so the trailing separator is needed.
		LanbeTo.appDataDir = Files.createTempDirectory("xmltv").toString() + File.separator;
		Writer writer = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(LanbeTo.appDataDir + "src.xml.gz")), "UTF-8");
		writer.write(XMLTV);
		// Closing the writer finishes the gzip stream; a file left unclosed would be cut short.
		writer.close();
	}

	private static long utc(String time) {
		return Instant.parse(time).toEpochMilli();
	}

	@Test
	public void readerKeepsEveryChannelAndOnlyAskedProgrammesInStartOrder() throws Exception {
		// Only channel "one" is asked for, so channel "two" stays in the list but gets no
		// programmes.
		ArrayList<EPGChannelInfo> al = new EPGReader().loadEPGFile(new HashSet<String>(Arrays.asList("one")), "src", false, null, 0, 1);
		assertEquals(2, al.size());
		// The first display-name, "One", becomes the name rather than "1"; channel two has no
		// display-name, so its name equals its id.
		assertEquals("One", al.get(0).name);
		assertEquals("src", al.get(0).source);
		assertEquals("two", al.get(1).name);
		assertEquals(0, al.get(1).alProgrammes.size());
		ArrayList<EPGProgramme> alProgrammes = al.get(0).alProgrammes;
		assertEquals(2, alProgrammes.size());
		assertEquals("Early", alProgrammes.get(0).title);
		assertEquals("Desc", alProgrammes.get(0).description);
		assertEquals("News", alProgrammes.get(0).category);
		// 12:00 -0500 is 17:00 UTC and 21:00 +0300 is 18:00 UTC, so Early comes first.
		assertEquals(utc("2024-03-01T17:00:00Z"), alProgrammes.get(0).start.getTimeInMillis());
		assertEquals(utc("2024-03-01T18:00:00Z"), alProgrammes.get(0).stop.getTimeInMillis());
		assertEquals("Late", alProgrammes.get(1).title);
		assertEquals(utc("2024-03-01T18:00:00Z"), alProgrammes.get(1).start.getTimeInMillis());
	}

	@Test
	public void writerOutputHoldsJustTheConnectedChannel() throws Exception {
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.tvgId = "two";
		ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>(Arrays.asList(channelInfo));
		EPGWriter epgWriter = new EPGWriter();
		// Only the channel whose tvgId is "two" is connected.
		assertEquals(0, epgWriter.prepareFromEPGFile("src", alResultChannels, null, 0, 2));
		assertEquals(0, epgWriter.saveResultEPG(LanbeTo.appDataDir + "result.xml.gz", null, 1, 2));

		// Asking for both ids shows that channel one was left out of the written file.
		ArrayList<EPGChannelInfo> al = new EPGReader().loadEPGFile(new HashSet<String>(Arrays.asList("one", "two")), "result", false, null, 0, 1);
		assertEquals(1, al.size());
		assertEquals("two", al.get(0).id);
		assertEquals(1, al.get(0).alProgrammes.size());
		assertEquals("Other", al.get(0).alProgrammes.get(0).title);
		assertEquals(utc("2024-03-01T10:00:00Z"), al.get(0).alProgrammes.get(0).start.getTimeInMillis());
		assertEquals(utc("2024-03-01T11:00:00Z"), al.get(0).alProgrammes.get(0).stop.getTimeInMillis());
	}

	@Test
	public void missingSourceGivesCode1() {
		assertEquals(1, new EPGWriter().prepareFromEPGFile("missing", new ArrayList<ChannelInfo>(), null, 0, 1));
	}

}

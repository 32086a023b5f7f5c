package xmltv;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import lanbeto.DownloadStatusWindow;
import lanbeto.LanbeTo;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one downloaded XMLTV file, appDataDir/&lt;shortName&gt;.xml.gz (gzipped or plain XML), with
 * a SAX parser so that big EPG files never sit in memory whole.
 */
public class EPGReader {

	/**
	 * XMLTV time "YYYYMMDDhhmmss +HHMM"; the time may be cut after the day, and without an offset
	 * the time is UTC.
	 */
	private static final Pattern XMLTV_TIME = Pattern.compile(
			"(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)?(\\d\\d)?(\\d\\d)?\\s*(?:([+-])(\\d\\d)(\\d\\d))?");

	/**
	 * Returns every channel of the file (source = shortName), with programmes only for the ids in
	 * tvgIds, each list sorted by start. The file is read as XMLTV whatever the jtv flag says: the
	 * encodings a JTV archive needs are not handed to the reader. Progress goes to dsw (may be
	 * null) as step index of total steps.
	 */
	public ArrayList<EPGChannelInfo> loadEPGFile(HashSet<String> tvgIds, String shortName, boolean jtv,
			final DownloadStatusWindow dsw, final int index, final int total)
			throws IOException, ParserConfigurationException, SAXException {
		File file = new File(LanbeTo.appDataDir + shortName + ".xml.gz");
		final long length = Math.max(file.length(), 1);
		// Counts the bytes read from the file (compressed ones for a gzipped file) for the
		// progress; BufferedInputStream only ever reads it by blocks.
		InputStream is = new BufferedInputStream(new FilterInputStream(new FileInputStream(file)) {
			private long pos = 0;
			private int lastPercent = -1;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					pos += n;
					if ((int) (pos * 100 / length) != lastPercent) {
						lastPercent = (int) (pos * 100 / length);
						showProgress(dsw, index, total, lastPercent / 100d);
					}
				}
				return n;
			}
		});
		try {
			is.mark(2);
			int b1 = is.read();
			int b2 = is.read();
			is.reset();
			if (b1 == 0x1f && b2 == 0x8b) is = new GZIPInputStream(is);
			XMLTVHandler handler = new XMLTVHandler(tvgIds, shortName);
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
			return handler.getChannels();
		} finally {
			is.close();
		}
	}

	/**
	 * Shows the progress of step index of total steps, part (0..1) of this step being done, on
	 * the event thread; nothing when dsw is null.
	 */
	static void showProgress(final DownloadStatusWindow dsw, int index, int total, double part) {
		if (dsw == null) return;
		final int percent = (int) ((index + part) * 100 / total);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dsw.setProgress(percent);
			}
		});
	}

	/**
	 * Parses an XMLTV time to an instant; null when it can't be read.
	 */
	static Calendar parseTime(String time) {
		if (time == null) return null;
		Matcher m = XMLTV_TIME.matcher(time.trim());
		if (!m.lookingAt()) return null;
		GregorianCalendar gcUTC = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		gcUTC.clear();
		gcUTC.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
				m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
				m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		long millis = gcUTC.getTimeInMillis();
		if (m.group(7) != null) {
			long offset = (Integer.parseInt(m.group(8)) * 60 + Integer.parseInt(m.group(9))) * 60 * 1000L;
			millis -= "+".equals(m.group(7)) ? offset : -offset;
		}
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(millis);
		return gc;
	}

	/**
	 * Collects the channels, and the programmes of the wanted ids, while the file is parsed.
	 */
	private static class XMLTVHandler extends DefaultHandler {

		private HashSet<String> tvgIds;
		private String shortName;
		private ArrayList<EPGChannelInfo> alChannels = new ArrayList<EPGChannelInfo>();
		private HashSet<String> hsChannelIds = new HashSet<String>();
		private HashMap<String, ArrayList<EPGProgramme>> hmProgrammes = new HashMap<String, ArrayList<EPGProgramme>>();
		private EPGChannelInfo channel = null;
		private EPGProgramme programme = null;
		private String programmeChannelId = null;
		/** Text of the element named textElement; null while no text is wanted. */
		private StringBuilder text = null;
		private String textElement = null;

		XMLTVHandler(HashSet<String> tvgIds, String shortName) {
			this.tvgIds = tvgIds;
			this.shortName = shortName;
		}

		/**
		 * The DOCTYPE's xmltv.dtd is not at hand: read it as empty.
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if ("channel".equals(qName)) {
				channel = new EPGChannelInfo();
				channel.id = attributes.getValue("id");
				channel.source = shortName;
			} else if ("programme".equals(qName)) {
				String id = attributes.getValue("channel");
				if (id != null && tvgIds.contains(id)) {
					programme = new EPGProgramme();
					programme.start = parseTime(attributes.getValue("start"));
					programme.stop = parseTime(attributes.getValue("stop"));
					programmeChannelId = id;
				}
			} else if (channel != null && channel.name == null && "display-name".equals(qName)
					|| programme != null && ("title".equals(qName) && programme.title == null
							|| "desc".equals(qName) && programme.description == null
							|| "category".equals(qName) && programme.category == null)) {
				// Only the first of each (XMLTV repeats them per language)
				text = new StringBuilder();
				textElement = qName;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (text != null) text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (text != null && qName.equals(textElement)) {
				String value = text.toString().trim();
				text = null;
				if ("display-name".equals(qName)) channel.name = value;
				else if ("title".equals(qName)) programme.title = value;
				else if ("desc".equals(qName)) programme.description = value;
				else programme.category = value;
			} else if ("channel".equals(qName) && channel != null) {
				// A channel without an id can't be connected; a repeated id keeps the first
				if (channel.id != null && hsChannelIds.add(channel.id)) {
					if (channel.name == null || channel.name.length() == 0) channel.name = channel.id;
					alChannels.add(channel);
				}
				channel = null;
			} else if ("programme".equals(qName) && programme != null) {
				ArrayList<EPGProgramme> alProgrammes = hmProgrammes.get(programmeChannelId);
				if (alProgrammes == null) {
					alProgrammes = new ArrayList<EPGProgramme>();
					hmProgrammes.put(programmeChannelId, alProgrammes);
				}
				alProgrammes.add(programme);
				programme = null;
			}
		}

		/**
		 * Channels with their programmes sorted by start (a programme without a start first).
		 */
		ArrayList<EPGChannelInfo> getChannels() {
			Comparator<EPGProgramme> byStart = new Comparator<EPGProgramme>() {
				@Override
				public int compare(EPGProgramme p1, EPGProgramme p2) {
					if (p1.start == null || p2.start == null) return (p1.start == null ? 0 : 1) - (p2.start == null ? 0 : 1);
					return p1.start.compareTo(p2.start);
				}
			};
			for (EPGChannelInfo epgChannelInfo : alChannels) {
				ArrayList<EPGProgramme> alProgrammes = hmProgrammes.get(epgChannelInfo.id);
				if (alProgrammes == null) continue;
				Collections.sort(alProgrammes, byStart);
				epgChannelInfo.alProgrammes = alProgrammes;
			}
			return alChannels;
		}
	}

}

package xmltv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import lanbeto.ChannelInfo;
import lanbeto.DownloadStatusWindow;
import lanbeto.LanbeTo;

import org.xml.sax.SAXException;

/**
 * Builds the result EPG: gathers, source by source, the EPG channels connected to the result
 * playlist, then writes them as one XMLTV document to a file or to the IPTV data server.
 */
public class EPGWriter {

	/** Channels gathered so far, with their programmes. */
	private ArrayList<EPGChannelInfo> alChannels = new ArrayList<EPGChannelInfo>();
	/** Their ids: a channel already taken from an earlier source is not taken again. */
	private HashSet<String> hsChannelIds = new HashSet<String>();

	/**
	 * Takes from appDataDir/&lt;shortName&gt;.xml.gz the channels (with programmes) whose id is the
	 * tvgId of a channel of the result playlist (not hidden, with signal). Returns 0 when read,
	 * 1 when the file is missing, 2 on a read error, 3 on a parse error.
	 */
	public int prepareFromEPGFile(String shortName, ArrayList<ChannelInfo> alResultChannels,
			DownloadStatusWindow dsw, int index, int total) {
		if (!new File(LanbeTo.appDataDir + shortName + ".xml.gz").isFile()) return 1;
		HashSet<String> hsTvgIds = new HashSet<String>();
		for (ChannelInfo channelInfo : alResultChannels) {
			if (channelInfo.tvgId != null && !channelInfo.hide && !channelInfo.noSignal) hsTvgIds.add(channelInfo.tvgId);
		}
		ArrayList<EPGChannelInfo> alEPG;
		try {
			alEPG = new EPGReader().loadEPGFile(hsTvgIds, shortName, false, dsw, index, total);
		} catch (IOException e) {
			return 2;
		} catch (ParserConfigurationException e) {
			return 3;
		} catch (SAXException e) {
			return 3;
		}
		for (EPGChannelInfo epgChannelInfo : alEPG) {
			if (hsTvgIds.contains(epgChannelInfo.id) && hsChannelIds.add(epgChannelInfo.id)) alChannels.add(epgChannelInfo);
		}
		return 0;
	}

	/**
	 * Writes the gathered channels as one XMLTV document to epgFile (gzipped when its name ends in
	 * .gz), or hands it to the IPTV data server when epgFile is null or empty. Returns 0 when
	 * written, 2 on an I/O error, 3 on an XML writing error.
	 */
	public int saveResultEPG(String epgFile, DownloadStatusWindow dsw, int index, int total) {
		boolean toServer = epgFile == null || epgFile.length() == 0;
		StringWriter stringWriter = null;
		Writer writer = null;
		try {
			if (toServer) {
				stringWriter = new StringWriter();
				writer = stringWriter;
			} else {
				OutputStream os = new FileOutputStream(epgFile);
				if (epgFile.toLowerCase().endsWith(".gz")) os = new GZIPOutputStream(os);
				writer = new OutputStreamWriter(os, "UTF-8");
			}
			writeXMLTV(writer, dsw, index, total);
			writer.close();
		} catch (IOException e) {
			return 2;
		} catch (XMLStreamException e) {
			return 3;
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
				// only after a failed write, which gave its code already
			}
		}
		if (toServer && LanbeTo.iptvDataServer != null) {
			LanbeTo.iptvDataServer.setEPG(new StringBuilder(stringWriter.getBuffer()));
		}
		return 0;
	}

	/**
	 * Takes these channels as they are: a whole source already read (a JTV source that
	 * EPGDownloader stores as XMLTV).
	 */
	public void addChannels(ArrayList<EPGChannelInfo> alEPG) {
		alChannels.addAll(alEPG);
	}

	/**
	 * Forgets the gathered channels.
	 */
	public void clearArrays() {
		alChannels.clear();
		hsChannelIds.clear();
	}

	private void writeXMLTV(Writer writer, DownloadStatusWindow dsw, int index, int total) throws XMLStreamException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
		XMLStreamWriter xsw = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
		xsw.writeStartDocument("UTF-8", "1.0");
		xsw.writeCharacters("\n");
		xsw.writeDTD("<!DOCTYPE tv SYSTEM \"xmltv.dtd\">");
		xsw.writeCharacters("\n");
		xsw.writeStartElement("tv");
		xsw.writeCharacters("\n");
		for (EPGChannelInfo epgChannelInfo : alChannels) {
			xsw.writeStartElement("channel");
			xsw.writeAttribute("id", epgChannelInfo.id);
			xsw.writeStartElement("display-name");
			xsw.writeCharacters(epgChannelInfo.name);
			xsw.writeEndElement();
			xsw.writeEndElement();
			xsw.writeCharacters("\n");
		}
		for (int i = 0; i < alChannels.size(); i++) {
			EPGChannelInfo epgChannelInfo = alChannels.get(i);
			for (EPGProgramme epgProgramme : epgChannelInfo.alProgrammes) {
				// XMLTV needs a start
				if (epgProgramme.start == null) continue;
				xsw.writeStartElement("programme");
				xsw.writeAttribute("start", sdf.format(epgProgramme.start.getTime()));
				if (epgProgramme.stop != null) xsw.writeAttribute("stop", sdf.format(epgProgramme.stop.getTime()));
				xsw.writeAttribute("channel", epgChannelInfo.id);
				// Element order of the XMLTV DTD: title, desc, category
				writeTextElement(xsw, "title", epgProgramme.title == null ? "" : epgProgramme.title);
				writeTextElement(xsw, "desc", epgProgramme.description);
				writeTextElement(xsw, "category", epgProgramme.category);
				xsw.writeEndElement();
				xsw.writeCharacters("\n");
			}
			EPGReader.showProgress(dsw, index, total, (i + 1d) / alChannels.size());
		}
		xsw.writeEndElement();
		xsw.writeCharacters("\n");
		xsw.writeEndDocument();
		xsw.close();
	}

	private static void writeTextElement(XMLStreamWriter xsw, String name, String text) throws XMLStreamException {
		if (text == null) return;
		xsw.writeStartElement(name);
		xsw.writeCharacters(text);
		xsw.writeEndElement();
	}

}

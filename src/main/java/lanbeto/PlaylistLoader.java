/*
 * Reads IPTV playlists from disk into lists of ChannelInfo, from either M3U text or XSPF XML.
 * loadM3U opens the file as UTF-8 and passes the reader to one of two passes. The quick pass keeps
 * only the name and stream URL. The full pass also extracts tvg attributes, group titles, the
 * radio flag and the header's url-tvg, which getEpgUrl returns afterwards. loadXSPF parses the XML
 * into a DOM and walks it depth first while processNode fills per-track objects held in instance
 * fields, then assigns groups and the default shift and appends the results. Both formats drop a
 * channel whose stream URL is already in a set kept across calls; that set is cleared when the
 * target list is empty or release is called.
 */
package lanbeto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PlaylistLoader {

	// Temporary storage for reading playlist
	private ChannelInfo				channelInfo	= null;
	/**
	 * Every track created during one XSPF load, in document order; emptied at the start of
	 * loadXSPF.
	 */
	private ArrayList<ChannelInfo>	alXSPFChannels		= new ArrayList<ChannelInfo>();
	/**
	 * Shift from a shift element that is not directly inside a track; it replaces the 100000
	 * marker of tracks that have no shift of their own.
	 */
	private int						defaultTVGShift		= 0;
	/**
	 * Title of the latest vlc:node reached in document order, paired with each vlc:item that
	 * follows it.
	 */
	private String					groupTitle			= null;
	/**
	 * Pairs of {vlc:item tid, group title}, matched against xspfId after the walk.
	 */
	private ArrayList<String[]>		alChannelsInGroups	= new ArrayList<String[]>();
	/**
	 * Prefix for the tvgId built from a psfile element.
	 */
	private String					epgName				= null;
	
	// URLs of already loaded channels, used to skip duplicates
	private HashSet<String>			hsChannelsURLs		= new HashSet<String>();

	private Pattern					pUrlTvg			= null;
	private Pattern					pUrlTvgNoQuotes	= null;
	private Pattern					pGroupTitle		= null;
	private Pattern					pGroupTitleNoQuotes = null;
	private Pattern					pTvgId			= null;
	private Pattern					pTvgIdNoQuotes	= null;
	private Pattern					pTvgName			= null;
	private Pattern					pTvgNameNoQuotes	= null;
	private Pattern					pTvgShift		= null;
	private Pattern					pTvgLogo			= null;
	private Pattern					pTvgLogoNoQuotes	= null;
	private Pattern					pRadio			= null;
	private Pattern					pValue			= null;

	/**
	 * EPG URL from the url-tvg attribute of the most recent full M3U load; the other loads leave
	 * it unchanged.
	 */
	private String urlTvg = null;
	
	public PlaylistLoader() {
		
		// Each tag has a quoted form, whose value runs to the next quote, and an unquoted form,
		// whose value stops at a quote, whitespace or comma; callers try the quoted form first, so
		// tvg-id=abc,News matches only the unquoted one, as "tvg-id=abc".
		pUrlTvg			= Pattern.compile("url-tvg\\s*=\\s*\".+?\"", Pattern.CASE_INSENSITIVE);
		pUrlTvgNoQuotes	= Pattern.compile("url-tvg\\s*=\\s*[^\"\\s,]+", Pattern.CASE_INSENSITIVE);
		pGroupTitle 		= Pattern.compile("group-title\\s*=\\s*\".+?\"", Pattern.CASE_INSENSITIVE);
		pGroupTitleNoQuotes = Pattern.compile("group-title\\s*=\\s*[^\"\\s,]+", Pattern.CASE_INSENSITIVE);
		pTvgId 			= Pattern.compile("tvg-id\\s*=\\s*\".+?\"", Pattern.CASE_INSENSITIVE);
		pTvgIdNoQuotes 	= Pattern.compile("tvg-id\\s*=\\s*[^\"\\s,]+", Pattern.CASE_INSENSITIVE);
		pTvgName 		= Pattern.compile("tvg-name\\s*=\\s*\".+?\"", Pattern.CASE_INSENSITIVE);
		pTvgNameNoQuotes = Pattern.compile("tvg-name\\s*=\\s*[^\"\\s,]+", Pattern.CASE_INSENSITIVE);
		// Optional quotes and spaces may surround a signed integer, e.g. tvg-shift=" -2 ".
		pTvgShift 		= Pattern.compile("tvg-shift\\s*=\\s*\"?\\s*[+-]?[\\d]+\\s*\"?", Pattern.CASE_INSENSITIVE);
		pTvgLogo 		= Pattern.compile("tvg-logo\\s*=\\s*\".+?\"", Pattern.CASE_INSENSITIVE);
		pTvgLogoNoQuotes = Pattern.compile("tvg-logo\\s*=\\s*[^\"\\s,]+", Pattern.CASE_INSENSITIVE);
		// The value must be followed by a quote, space or comma, so a bare radio=yes at the very
		// end of a line does not match.
		pRadio			= Pattern.compile("radio\\s*=\\s*\"?.+?[\"\\s,]", Pattern.CASE_INSENSITIVE);
		// Applied to an already matched tag; the greedy .+ runs from the equals sign to the end of
		// that tag.
		pValue 			= Pattern.compile("=\\s*\"?.+[\"\\s,]?");
	}

	public void release() {
		// Forgets known stream URLs so the next load accepts them again.
		hsChannelsURLs.clear();
	}

	public int loadM3U(String filename, ArrayList<ChannelInfo> alProvChannels, String providerURL, boolean fullLoad) {
		
		// A fresh target list starts a new duplicate check; loading into a non-empty list also
		// skips URLs seen in earlier calls.
		if (alProvChannels.size() == 0)
			hsChannelsURLs.clear();

		try {

			// Decoded as UTF-8 regardless of the platform charset; the result is 0 on success, -1
			// if the file cannot be opened, and -2 on any other read error.
			BufferedReader brProvPlaylist = new BufferedReader(
				new InputStreamReader(
				new FileInputStream(filename), "UTF8"));
			
			if (fullLoad)
				fullM3ULoad(brProvPlaylist, alProvChannels, providerURL);
			else
				simpleM3ULoad(brProvPlaylist, alProvChannels, providerURL);
			
			brProvPlaylist.close();
		} catch (FileNotFoundException e) {
			return -1; // M3U file not found
		} catch (IOException e) {
			return -2; // Cannot read M3U file
		}
		return 0;
	}
	
	/**
	 * Each #EXTINF line starts a pending channel, and the next line beginning with a known stream
	 * scheme completes it; lines in between are skipped. The name is the text after the last
	 * comma, or after the first space if there is no comma, so #EXTINF:-1 tvg-id="x",News 24 gives
	 * "News 24". A URL line with no pending channel is ignored.
	 */
	private void simpleM3ULoad(BufferedReader brProvPlaylist, ArrayList<ChannelInfo> alProvChannels, String providerURL) throws FileNotFoundException, IOException {
		String line = null;
		ChannelInfo channelInfo = null;

		while ((line = brProvPlaylist.readLine()) != null) {
			line = line.trim();
			if (line.indexOf("#EXTINF:") == 0)  {
				int pos = line.lastIndexOf(",");
				if (pos == -1)
					pos = line.indexOf(" ");
				
				// With no separator, or a separator as the last character, there is no name, so
				// the pending channel is dropped and its URL line is then ignored.
				if (pos == -1 || pos == line.length()-1) {		// Comma or space at the end; should be an error
					channelInfo = null;
				} else {
					channelInfo = new ChannelInfo();
					channelInfo.name = line.substring(pos+1).trim();
					channelInfo.line1 = line;
				}
			}
			// The scheme test is case-insensitive through toUpperCase, and only these eight
			// prefixes count as stream lines.
			if ( channelInfo != null && (line.toUpperCase().indexOf("UDP:") 	== 0 ||
										 line.toUpperCase().indexOf("HTTP:") 	== 0 ||
										 line.toUpperCase().indexOf("HTTPS:") 	== 0 ||
										 line.toUpperCase().indexOf("RTMP:") 	== 0 ||
										 line.toUpperCase().indexOf("MMS:") 	== 0 ||
										 line.toUpperCase().indexOf("RTSP:") 	== 0 ||
										 line.toUpperCase().indexOf("RTMPE:") 	== 0 ||
										 line.toUpperCase().indexOf("MMSH:") 	== 0 )) {
				
				channelInfo.line2 = line.trim();
				channelInfo.provider = providerURL;

				// The first occurrence wins; a later channel with the same URL is dropped even if
				// its attributes differ.
				if (!hsChannelsURLs.contains(channelInfo.line2)) {
					alProvChannels.add(channelInfo);
					hsChannelsURLs.add(channelInfo.line2);
				}

				channelInfo = null;
			}
		}
	}
	
	/**
	 * Same pairing of #EXTINF and stream lines as the quick pass, plus attributes. url-tvg is read
	 * only from an #EXTM3U line that comes before the first #EXTGRP or #EXTINF line; other lines
	 * before it do not end that search.
	 */
	private void fullM3ULoad(BufferedReader brProvPlaylist, ArrayList<ChannelInfo> alProvChannels, String providerURL) throws FileNotFoundException, IOException {
		String line = null;
		ChannelInfo channelInfo = null;

		urlTvg = null;
		boolean findUrlTvg = true;
		String extGrp = null;
		while ((line = brProvPlaylist.readLine()) != null) {
			line = line.trim();
			
			if (findUrlTvg && line.indexOf("#EXTM3U") == 0) {
				findUrlTvg = false;
				urlTvg = getTagValue(line, pUrlTvg);
				if (urlTvg == null)
					urlTvg = getTagValue(line, pUrlTvgNoQuotes);
			} else if (line.indexOf("#EXTGRP:") == 0) {	// Setting group for specified channel
				findUrlTvg = false;
				// "#EXTGRP:" is 8 characters long. The group stays in effect until a stream line
				// completes a channel, and it is given to the pending channel only if that channel
				// has no group-title.
				if (line.length() > 8) {
					extGrp = line.substring(8).trim();
					if (extGrp.length() == 0) {
						extGrp = null;
						continue;
					}
					if (channelInfo != null)
						if (channelInfo.groupTitle == null)
							channelInfo.groupTitle = extGrp;
				} else
					extGrp = null;
			} else if (line.indexOf("#EXTINF:") == 0) {
				findUrlTvg = false;
				int pos = line.lastIndexOf(",");
				if (pos == -1)
					pos = line.indexOf(" ");

				// extGrp is kept here, so the group carries over to the next #EXTINF.
				if (pos == -1 || pos == line.length()-1) {		// End of line; should be an error
					channelInfo = null;
					continue;
				}
				
				channelInfo = new ChannelInfo();
				channelInfo.name = line.substring(pos+1).trim();
				channelInfo.line1 = line;

				channelInfo.tvgId = getTagValue(line, pTvgId);
				if (channelInfo.tvgId == null)
					channelInfo.tvgId = getTagValue(line, pTvgIdNoQuotes);
				channelInfo.tvgName = getTagValue(line, pTvgName);
				if (channelInfo.tvgName == null)
					channelInfo.tvgName = getTagValue(line, pTvgNameNoQuotes);
				channelInfo.tvgLogo = getTagValue(line, pTvgLogo);
				if (channelInfo.tvgLogo == null)
					channelInfo.tvgLogo = getTagValue(line, pTvgLogoNoQuotes);

				// Integer.parseInt throws NumberFormatException for null as well as for bad text,
				// so a missing tvg-shift leaves 0; tvg-shift="+2" gives 2.
				int shift = 0;
				try {
					shift = Integer.parseInt(getTagValue(line,pTvgShift));
				} catch (NumberFormatException e) {
				}

				channelInfo.tvgShift = shift;

				// Precedence is quoted group-title, then unquoted group-title, then the current
				// #EXTGRP.
				channelInfo.groupTitle = getTagValue(line, pGroupTitle);
				if (channelInfo.groupTitle == null)
					channelInfo.groupTitle = getTagValue(line, pGroupTitleNoQuotes);              
				if ((channelInfo.groupTitle == null) && (extGrp != null))
					channelInfo.groupTitle = extGrp;

				String radio = getTagValue(line, pRadio);
				// Only "true" or "yes", in any case, marks a radio channel; a missing tag gives
				// false.
				channelInfo.radio = radio != null && (radio.equalsIgnoreCase("true") || radio.equalsIgnoreCase("yes"));

			} else if ( channelInfo != null && (line.toUpperCase().indexOf("UDP:") 	== 0  ||
					 							line.toUpperCase().indexOf("HTTP:") 	== 0  ||
					 							line.toUpperCase().indexOf("HTTPS:") 	== 0  ||
					 							line.toUpperCase().indexOf("RTMP:") 	== 0  ||
					 							line.toUpperCase().indexOf("MMS:") 		== 0  ||
					 							line.toUpperCase().indexOf("RTSP:") 	== 0  ||
					 							line.toUpperCase().indexOf("RTMPE:") 	== 0  ||
					 							line.toUpperCase().indexOf("MMSH:") 	== 0 )) {

				channelInfo.line2 = line.trim();
				channelInfo.provider = providerURL;
				
				if (!hsChannelsURLs.contains(channelInfo.line2)) {
					alProvChannels.add(channelInfo);
					hsChannelsURLs.add(channelInfo.line2);
				}

				channelInfo = null;
				// A group from #EXTGRP ends with the channel it was applied to.
				extGrp = null;
			}
		}
	}
	
	/**
	 * Returns null when the pattern is absent. Otherwise pValue extracts the value: the leading
	 * equals sign, spaces and one opening quote are removed, then one trailing quote or comma,
	 * then the result is trimmed. Example: tvg-logo="a.png" gives ="a.png", then a.png", then
	 * a.png.
	 */
	private String getTagValue(String line, Pattern pattern) {
		
		Matcher matcher = pattern.matcher(line);
		
		if (!matcher.find())
			return null;

		String tag = null;
		if (matcher.end() == line.length())
			tag = line.substring(matcher.start());
		else
			tag = line.substring(matcher.start(), matcher.end());
		
		String tagValue = null;
		
		matcher = pValue.matcher(tag);
		if (matcher.find()) {
			if (matcher.end() == tag.length())
				tagValue = tag.substring(matcher.start());
			else
				tag = tag.substring(matcher.start(), matcher.end());

			tagValue = tagValue.replaceFirst("^=\\s*\"?", "");
			tagValue = tagValue.replaceFirst("[\",]$", "");
			tagValue = tagValue.trim();
		}
		return tagValue;
	}
	
	public String getEpgUrl() {
		return urlTvg;
	}
	
	/**
	 * XSPF XML load
	 * 
	 * @param filename
	 * @param epgName
	 * @param alProvChannels
	 * @param providerURL
	 * @return 0 on success, -1 if the file is not found, -2 on other errors
	 */
	public int loadXSPF(String filename, String epgName, ArrayList<ChannelInfo> alProvChannels, String providerURL) {

		if (alProvChannels.size() == 0)
			hsChannelsURLs.clear();

		try {
			// Per-load state is reset so tracks from an earlier file are not mixed in.
			alXSPFChannels.clear();
			alChannelsInGroups.clear();
			channelInfo 	= null;
			defaultTVGShift = 0;
			this.epgName = epgName;

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder parser = factory.newDocumentBuilder();
			Node playlist = parser.parse(new File(filename));
			// The walk fills alXSPFChannels and alChannelsInGroups before the two passes below.
			checkNode(playlist);
			
			// Grouped tracks are added first, in vlc:item order. Each pair takes the first track
			// with an equal xspfId and removes it, so a second pair with the same tid reaches the
			// next track with that id, if there is one.
			for (int i = 0; i < alChannelsInGroups.size(); i++) {
				String tid = alChannelsInGroups.get(i)[0];
				String groupTitle = alChannelsInGroups.get(i)[1];
				for(int j=0; j<alXSPFChannels.size();j++) {
					if(tid.equals(alXSPFChannels.get(j).xspfId)) {
						
						alXSPFChannels.get(j).groupTitle = groupTitle;
						
						// 100000 is the marker set in processNode for a track with no shift of its
						// own.
						if (alXSPFChannels.get(j).tvgShift >= 100000)
							alXSPFChannels.get(j).tvgShift = defaultTVGShift;

						alXSPFChannels.get(j).provider = providerURL;

						// A track without a location is never added, but it is still removed
						// below.
						if (alXSPFChannels.get(j).line2 != null && !hsChannelsURLs.contains(alXSPFChannels.get(j).line2)) {
							alProvChannels.add(alXSPFChannels.get(j));
							hsChannelsURLs.add(alXSPFChannels.get(j).line2);
						}

						// Removing inside the loop is fine only because break follows immediately.
						alXSPFChannels.remove(j);

						break;
					}
				}
			}

			// The remaining tracks, those not named by any vlc:item, follow in document order
			// without a group from this file.
			for (int i = 0; i < alXSPFChannels.size(); i++) {

				if (alXSPFChannels.get(i).tvgShift >= 100000)
					alXSPFChannels.get(i).tvgShift = defaultTVGShift;

				alXSPFChannels.get(i).provider = providerURL;

				if (alXSPFChannels.get(i).line2 != null && !hsChannelsURLs.contains(alXSPFChannels.get(i).line2)) {
					alProvChannels.add(alXSPFChannels.get(i));
					hsChannelsURLs.add(alXSPFChannels.get(i).line2);
				}
				
			}
			
		} catch (SAXException se) {
			// FileNotFoundException is caught before its superclass IOException, so a missing file
			// returns -1 without output.
			System.err.println("SAX exception: " + se.getMessage());
			return -2;
		} catch (FileNotFoundException e) {
			return -1;
		} catch (IOException ioe) {
			System.err.println("IO exception: " + ioe.getMessage());
			return -2;
		} catch (FactoryConfigurationError fce) {
			System.err.println("Factory configuration error: " + fce.getMessage());
			return -2;
		} catch (ParserConfigurationException pce) {
			System.err.println("Parser configuration exception: " + pce.getMessage());
			return -2;
		}

		return 0;
	}
	
	/**
	 * Parse the playlist XML document
	 * @param node
	 */
	private void checkNode(Node node) {
		// Pre-order traversal: a node is processed before its children, so a track element creates
		// channelInfo before its location and title children fill it, and a vlc:node sets
		// groupTitle before its items are read.
		processNode(node);

		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				checkNode(children.item(i));
			}
		}
	}

	/**
	 * Process every node
	 * @param node
	 */
	private void processNode(Node node) {
		
		// Element names are compared case-insensitively, and the vlc ones include their prefix as
		// written.
		if (node instanceof Element && "track".equalsIgnoreCase(node.getNodeName())) {
			channelInfo = new ChannelInfo();
			// Placeholder replaced by defaultTVGShift after the walk if no shift element sets a
			// value.
			channelInfo.tvgShift = 100000;
			alXSPFChannels.add(channelInfo);
			
		} else if (node instanceof Element && "location".equalsIgnoreCase(node.getNodeName())) {
			if (channelInfo != null) {
				channelInfo.line2 = node.getTextContent();
			}

		} else if (node instanceof Element && "title".equalsIgnoreCase(node.getNodeName())) {
			if (channelInfo != null) {
				channelInfo.name = node.getTextContent();
				// With no title text, channelInfo becomes null, so the rest of this track is
				// ignored, while the track object stays in alXSPFChannels.
				if (channelInfo.name != null) {
					channelInfo.name = channelInfo.name.trim();
					// A minimal #EXTINF line, so the track looks like an M3U entry.
					channelInfo.line1 = "#EXTINF:-1," + channelInfo.name; 
				} else 
					channelInfo = null;
			}
		
		} else if (node instanceof Element && "image".equalsIgnoreCase(node.getNodeName())) {
			if (channelInfo != null) {
				channelInfo.logoURL = node.getTextContent();
			}

		} else if (node instanceof Element && "psfile".equalsIgnoreCase(node.getNodeName())) {
			if (channelInfo != null) {
				channelInfo.tvgId = node.getTextContent();

				// Gives epgName, an underscore, then the String.hashCode of the psfile text; empty
				// text gives a null tvgId.
				if (channelInfo.tvgId != null && channelInfo.tvgId.length() > 0)
					channelInfo.tvgId = epgName + "_" + channelInfo.tvgId.hashCode();
				else
					channelInfo.tvgId = null;
			}
		} else if (node instanceof Element && "shift".equalsIgnoreCase(node.getNodeName())) {
			// A shift directly under a track is divided by 60 using integer division, so 3600
			// gives 60 and 90 gives 1; non-numeric text keeps the marker.
			if (node.getParentNode() instanceof Element && "track".equalsIgnoreCase(node.getParentNode().getNodeName()) ) {
				if (channelInfo != null)
				try {
						channelInfo.tvgShift = Integer.parseInt(node.getTextContent())/60;
					} catch (NumberFormatException e) {
					}
			} else {
				try {
					// The last such shift in the document wins, and because it is applied after
					// the walk, its position relative to the tracks does not matter.
					defaultTVGShift = Integer.parseInt(node.getTextContent())/60;
				} catch (NumberFormatException e) {
					
				}
			}
		} else if (node instanceof Element && "vlc:id".equalsIgnoreCase(node.getNodeName())) {
			if (channelInfo != null)
				channelInfo.xspfId = node.getTextContent();
		} else if (node instanceof Element && "vlc:node".equalsIgnoreCase(node.getNodeName())) {
			// A vlc:node without a title keeps the previous group title.
			if (node.getAttributes().getNamedItem("title") != null) {
				groupTitle = node.getAttributes().getNamedItem("title").getNodeValue();
			}
		} else if (node instanceof Element && "vlc:item".equalsIgnoreCase(node.getNodeName())) {
			if (node.getAttributes().getNamedItem("tid") != null) {
				// The tid is paired with the group title current at this point in the walk.
				alChannelsInGroups.add(new String[]{node.getAttributes().getNamedItem("tid").getNodeValue(), groupTitle});
			}
		}
	}

}

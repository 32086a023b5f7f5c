/*
 * Plays IPTV channels and local media files inside a small Swing panel, and checks in the
 * background which channels can be reached. A play request on the Swing thread replaces any
 * finished StreamPlayer and starts it: the thread turns the channel's URL into a dsj network
 * source, builds a DirectShow graph with LAV decoders, fills the OSD's audio and subtitle lists,
 * and hands the graph to osdScreen. A check request starts a StreamChecker, which opens and closes
 * each channel's source over one or more passes and posts each result back through invokeLater.
 * Each thread reads its own Properties field (propsPlay or propsCheck), so that field has to be
 * set before start().
 */
package player;

import de.humatic.dsj.DSEnvironment;
import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSFiltergraph;
import de.humatic.dsj.DSJUtils;
import de.humatic.dsj.DSMediaType;
import de.humatic.dsj.DSMovie;
import de.humatic.dsj.com.COMFactory;
import de.humatic.dsj.com.IAMStreamSelect;
import de.humatic.dsj.src.HTTPStreamingSource;
import de.humatic.dsj.src.RTMPSource;
import de.humatic.dsj.src.Source;
import de.humatic.dsj.src.TSNetworkSource;
import de.humatic.dsj.util.MPEGProgram;
import de.humatic.dsj.util.MPEGSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import lanbeto.AboutDialog;
import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;
import lanbeto.Properties;

import utils.LCIDUtil;
import utils.UDPXY;

import xmltv.EPGChannelInfo;

/**
 * Video panel of the player. At most one StreamPlayer and one StreamChecker thread run at a time.
 * A new Properties is built from lanbeTo.props and given to each thread just before it
 * starts.
 */
@SuppressWarnings("serial")
public class Display extends JPanel {
    /**
     * Created once in constructScreen and kept when the screen is rebuilt; it owns the graph and
     * source once a StreamPlayer hands them over.
     */
    OSDScreen osdScreen = null;
    LanbeTo lanbeTo = null;
    /**
     * Holds the last player thread even after it has ended; playStream and playFile use isAlive()
     * on it to refuse a new request while a connect is still running.
     */
    StreamPlayer streamPlayer = null;
    private StreamChecker streamChecker = null;
    private JPanel jpScreen = null;
    /**
     * Shared by every StreamPlayer; each new player sets its display name here before running, and
     * that name is later read back for status messages.
     */
    private PlayPropertyChangeListener playPropertyChangeListener = null;
    private CheckPropertyChangeListener checkPropertyChangeListener = null;
    private ImageIcon iiPlayMode = null;
    private JPanel jpControls = null;
    JButton jbPlayMode = null;

    /**
     * Set just before streamChecker.start(), so a check keeps the settings it started with even if
     * lanbeTo.props changes while it runs.
     */
    private Properties propsCheck = null;
    /**
     * Set just before streamPlayer.start(); connectToStream reads udpxyServer from it on the
     * player thread.
     */
    private Properties propsPlay = null;

    // Subclasses

    /**
     * A single-use thread that plays either one channel or one file. A
     * new instance is made for every request because a finished Thread cannot be started
     * again.
     */
    class StreamPlayer extends Thread {
        /**
         * The source being played; closed here only on failure paths, otherwise passed to the OSD
         * with the graph or the preflight data.
         */
        private Source netSrc = null;
        private String filename = null;
        private ChannelInfo channelInfo = null;
        /**
         * True while an HTTP playlist source was opened without a fixed bandwidth, which means
         * variant data must be gathered before a graph is built.
         */
        private boolean preflight = false;
        /**
         * Read once after the preflight wait; a true value sends playStream into its
         * connect-failure path.
         */
        private boolean streamClosed = false;
        /**
         * Decides, after the preflight wait, whether the OSD gets the preflight data or the
         * playlist is reopened with no bandwidth.
         */
        private boolean bandwidthInfoDetected = false;

        /**
         * Passed to connectToStream: at most -100 opens a playlist with no bandwidth argument,
         * above 0 fixes one, and any other value starts a preflight.
         */
        private int bandwidth;
        /**
         * Start position passed to graph.setTimeValue; only values above 0 cause a seek.
         */
        private int seekPos = 0;

        /**
         * Filled only for files; channel graphs are built by the network source itself and get no
         * splitter.
         */
        private DSFilterInfo splitter = null;
        private DSFilterInfo videoDecoderInfo = null;
        private DSFilterInfo audioDecoderInfo = null;

        /**
         * Channel constructor: the OSD and status messages show the channel's xbmcName, or its
         * name when xbmcName is null.
         */
        public StreamPlayer(ChannelInfo channelInfo, int bandwidth) {
            this.channelInfo = channelInfo;
            this.bandwidth = bandwidth;
            this.filename = null;
            this.seekPos = 0;

            playPropertyChangeListener.setXBMCName(channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name);
        }

        /**
         * File constructor: channelInfo stays null, so playStream skips the network connect and
         * goes straight to createGraph.
         */
        public StreamPlayer(String filename, int seekPos) {
            playPropertyChangeListener.setXBMCName(filename);

            this.channelInfo = null;
            this.bandwidth = 0;
            this.filename = filename;
            this.seekPos = seekPos;
        }

        @Override
        public void run() {
            playStream();
        }

        /**
         * Connects first for channels, then builds the graph unless a preflight is still pending.
         * Any exception while connecting closes the source, resets the OSD and reports the channel
         * name on the status line; a null source just ends the thread, with nothing reported.
         */
        private void playStream() {
            if (channelInfo != null) {
                try {
                    // Sets the channel's audio track on TSNetworkSource before the source is
                    // created, since this setter is static.
                    TSNetworkSource.setAudioStreamIndex(channelInfo.audioTrack);
                    osdScreen.setStreamStatus(1, false);
                    // A null result means the URL scheme or form was not recognised; the thread
                    // ends without building a graph.
                    netSrc = connectToStream(channelInfo.line2, playPropertyChangeListener, false, bandwidth);
                    if (netSrc == null) {
                        return;
                    }
                    // preflight was set by connectToStream just above, so this branch runs only
                    // for an HTTP playlist opened with bandwidth -1.
                    if (preflight) {
                        synchronized (this) {
                            // Waits up to 2 seconds on this thread's monitor, or less if it is
                            // notified, before reading the two flags set by setStreamClosed and
                            // setBandwidthInfoDetected.
                            wait(2000);
                        }
                        if (streamClosed) {
                            throw new Exception("Stream closed");
                        } else if (bandwidthInfoDetected) {
                            // preflight stays true here, so the graph step below is skipped and
                            // the open source goes to the OSD together with the channel.
                            osdScreen.setPreflightData(netSrc, channelInfo);
                        } else {
                            // No bandwidth data arrived in time: the source is reopened with -100,
                            // which connectToStream treats as a playlist with no bandwidth and
                            // which also clears preflight again.
                            preflight = false;
                            netSrc.closeSource(true);
                            netSrc = connectToStream(channelInfo.line2, playPropertyChangeListener, false, -100);
                            if (netSrc == null) {
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error connecting to TS Source: " + e.getMessage());

                    // Read into a final local so the Runnable, run on the Swing thread, can show
                    // the name.
                    final String xbmcNameFinal = playPropertyChangeListener.getXBMCName();

                    // The OSD never got this source, so it is closed here.
                    if (netSrc != null) {
                        netSrc.closeSource(true);
                    }
                    // Called after the source is closed here, because the OSD was never given this
                    // source.
                    osdScreen.stopGraphAndSource(2, false);
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.cantConnectToSource") + ": </B>" + xbmcNameFinal + "</html>", false);
                            }
                        });
                    } catch (Exception eX) {
                        eX.printStackTrace();
                    }

                    return;
                }
            }

            // False for files, for every non-playlist channel, and after the fallback reconnect;
            // true only when preflight data went to the OSD.
            if (!preflight) {
                DSFiltergraph graph = createGraph();
                if (graph != null) {
                    // Seeks only for files, since the channel constructor sets seekPos to 0.
                    if (seekPos > 0) {
                        graph.setTimeValue(seekPos);
                    }
                    osdScreen.setGraph(graph);
                } else {
                    // Without a graph the OSD never gets the source, so it is closed here.
                    if (netSrc != null) {
                        netSrc.closeSource(true);
                    }
                    osdScreen.stopGraphAndSource(2, false);
                }
            }
        }

        private Source connectToStream(String line2, PropertyChangeListener propertyChangeListener, boolean checkSelectedOnly, int bandwidth) throws Exception {
            String addr = null;
            int port = -1;
            int pos;

            // Applied first, so the URL may change before its scheme is tested; the scheme test
            // ignores case.
            line2 = UDPXY.formatURL(line2, propsPlay.udpxyServer);
            if (line2.toUpperCase().indexOf("UDP:") == 0) {
                pos = line2.indexOf("//@");
                if (pos != -1) {
                    line2 = line2.substring(pos + 3);
                    // The text after "//@" is split at its first colon: the part before it is the
                    // address and the rest must be only the port digits.
                    addr = line2.substring(0, line2.indexOf(":"));
                    port = Integer.parseInt(line2.substring(line2.indexOf(":") + 1));
                    return new TSNetworkSource(addr, port, 0, propertyChangeListener);
                } else {
                    pos = line2.indexOf("//");
                    if (pos != -1) {
                        line2 = line2.substring(pos + 2);
                    }
                    System.out.println("Unknown address: " + line2);
                }
            } else if (line2.toUpperCase().indexOf("HTTP:") == 0) {
                // "M3U" may appear anywhere in the URL, in any case, to pick the HTTP
                // live-streaming source over a plain transport-stream source.
                if (line2.toUpperCase().indexOf("M3U") != -1) {
                    // -100 is the fallback value from playStream; for example, bandwidth 800000
                    // takes the next branch, and 0 or -1 starts a preflight.
                    if (bandwidth <= -100) {
                        preflight = false;
                        return new HTTPStreamingSource(new URL(line2), 0, propertyChangeListener);
                    } else {
                        if (bandwidth > 0) {
                            preflight = false;
                            return new HTTPStreamingSource(new URL(line2), 0, bandwidth, propertyChangeListener);
                        } else {
                            preflight = true;
                            return new HTTPStreamingSource(new URL(line2), 0, -1, propertyChangeListener);
                        }
                    }
                } else {
                    // Any other HTTP URL is read as a raw transport stream.
                    return new TSNetworkSource(new URL(line2), 0, propertyChangeListener);
                }
            } else if (line2.toUpperCase().indexOf("RTMP:") == 0) {
                pos = line2.indexOf(' ');
                if (pos != -1) {
                    line2 = line2.substring(0, pos);
                }
                while (line2.length() > 0 && line2.charAt(line2.length() - 1) == '/') {
                    line2 = line2.substring(0, line2.length() - 1);
                }
                // When nothing is left after the last slash, or there is no slash, no RTMP source
                // is made and null is returned.
                pos = line2.lastIndexOf('/');
                if (pos != -1 && pos != line2.length() - 1) {
                    return new RTMPSource(line2.substring(0, pos), line2.substring(pos + 1), 0, propertyChangeListener);
                }
            }

            return null;
        }

        /**
         * Returns null on any error, and playStream then closes the source and resets the OSD.
         * Loading a LAV filter may fail without notice, leaving its info null for the graph call.
         */
        private DSFiltergraph createGraph() {
            DSFiltergraph graph = null;

            // The filter files are looked up in the LAV folder under the working directory.
            try {
                if (filename != null) {
                    splitter = DSFilterInfo.filterInfoForDll(System.getProperty("user.dir") + "\\LAV\\" + "LAVSplitter.ax", "{B98D13E7-55DB-4385-A33D-09FD1BA26338}");
                }
            } catch (Exception e) {
            }
            try {
                videoDecoderInfo = DSFilterInfo.filterInfoForDll(System.getProperty("user.dir") + "\\LAV\\" + "LAVVideo.ax", "{EE30215D-164F-4A92-A4EB-9D4C13390F9F}");
            } catch (Exception e) {
            }
            try {
                audioDecoderInfo = DSFilterInfo.filterInfoForDll(System.getProperty("user.dir") + "\\LAV\\" + "LAVAudio.ax", "{E8E73B6B-4CB3-44A4-BE99-4F7BCB96E491}");
            } catch (Exception e) {
            }

            try {
                // Channel branch: the graph comes from the network source; the file branch builds
                // a DSMovie.
                if (filename == null) {
                    int deintModeIndex;
                    // The channel's deinterlace mode is matched to its position in
                    // OSDScreen.deintModes; a null or unknown mode selects index 0. This happens
                    // only in IPTV mode.
                    if (osdScreen.getSourceMode() == OSDScreen.IPTV_MODE) {
                        deintModeIndex = 0;
                        if (channelInfo.deintMode != null) {
                            for (int i = 0; i < OSDScreen.deintModes.length; i++) {
                                if (channelInfo.deintMode.equals(OSDScreen.deintModes[i])) {
                                    deintModeIndex = i;
                                    break;
                                }
                            }
                        }
                        osdScreen.setSelectedDeinterlaceMode(deintModeIndex, false, false);
                    }
                    try {
                        // Cleared first, so a source that is not an MPEGSource (the cast throws
                        // and is caught below) leaves no track list from the earlier stream.
                        osdScreen.mediaAudioTracks = null;
                        osdScreen.mediaAudioTracksIndices = null;
                        osdScreen.defaultAudioTrack = -1;
                        ArrayList<String> alAudioTracks = new ArrayList<String>();
                        // Tracks from every program are joined into one list, in the order the
                        // programs and streams are returned.
                        MPEGProgram[] mpProgs = ((MPEGSource) netSrc).getPrograms();
                        if (mpProgs != null) {
                            for (MPEGProgram mp : mpProgs) {
                                int[][] mpStreams = mp.getStreams();
                                if (mpStreams != null) {
                                    // mpStreams[0][i] is the value passed to getDescriptors and
                                    // mpStreams[1][i] the type tested below; both rows are read
                                    // with the same index i.
                                    for (int i = 0; i < mpStreams[0].length; i++) {
                                        int type = mpStreams[1][i];
                                        // audio stream types
                                        if (type == 3 || type == 4 || type == 15 || type == 17 || type == 129) {
                                            String lang = null;

                                            int[][] dtd = mp.getDescriptors(mpStreams[0][i]);
                                            if (dtd != null) {
                                                for (int j = 0; j < dtd[0].length; j++) {
                                                    // language descriptor
                                                    if (dtd[0][j] == 10) {
                                                        // A four-char value keeps its first three
                                                        // characters; other lengths are used as they are,
                                                        // and the last language descriptor of a stream wins.
                                                        lang = DSJUtils.toFCC_BE(dtd[1][j]);
                                                        if (lang != null && lang.length() == 4) { // tag, not cc
                                                            lang = lang.substring(0, 3);
                                                        }
                                                    }
                                                }
                                            }

                                            // A null language is added too, so track positions
                                            // match the order in which audio streams were found.
                                            alAudioTracks.add(lang);
                                        }
                                    }
                                }
                            }
                            // Labels read, for example, "eng (1 of 2)", or "1 of 2" without a
                            // language, with "of" taken from the message bundle.
                            if (alAudioTracks.size() > 0) {
                                String lang;
                                osdScreen.mediaAudioTracks = new String[alAudioTracks.size()];
                                osdScreen.mediaAudioTracksIndices = new int[alAudioTracks.size()];
                                for (int i = 0; i < alAudioTracks.size(); i++) {
                                    lang = alAudioTracks.get(i);
                                    if (lang == null) {
                                        osdScreen.mediaAudioTracks[i] = (i + 1) + " " + LanbeTo.getMessage("osd.audioTrack.of") + " " + alAudioTracks.size();
                                    }
                                    else {
                                        osdScreen.mediaAudioTracks[i] = lang + " (" + (i + 1) + " " + LanbeTo.getMessage("osd.audioTrack.of") + " " + alAudioTracks.size() + ")";
                                    }
                                    // For network sources the index is just the track's position
                                    // in the list.
                                    osdScreen.mediaAudioTracksIndices[i] = i;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    graph = (DSFiltergraph)netSrc.createGraph(36866, videoDecoderInfo, audioDecoderInfo);
                } else {
                    // Every file starts with no track, subtitle or default-audio data, so a failed
                    // stream query below leaves these lists empty rather than stale.
                    osdScreen.mediaAudioTracks = null;
                    osdScreen.mediaAudioTracksIndices = null;
                    osdScreen.defaultAudioTrack = -1;
                    osdScreen.subtitles = null;
                    osdScreen.subtitlesIndices = null;
                    osdScreen.setStreamStatus(1, false);
                    osdScreen.setSelectedDeinterlaceMode(0, false, false);
                    // A splitter or decoder whose info failed to load is passed as null in this
                    // array.
                    graph = new DSMovie(filename, 36866, new DSFilterInfo[] {splitter, videoDecoderInfo, audioDecoderInfo}, playPropertyChangeListener);
                    DSFilter splitterSource = graph.findFilterByName("LAVSplitter");

                    boolean hasSubtitles = false;
                    try {
                        // The stream-select interface is queried on the LAV splitter found by
                        // name; it is kept in osdScreen.iss for track switching later.
                        osdScreen.iss = (IAMStreamSelect)COMFactory.queryInterface(graph, splitterSource, "{C1960960-17F5-11D1-ABE1-00A0C905F375}");

                        // First pass only counts streams, so the arrays below can be sized before
                        // the second pass fills them.
                        int audioCnt = 0;
                        int subsCnt = 0;
                        int[] streamInfo;
                        DSMediaType dsmt;
                        // major types: 1 = audio, 9 and -460854520 = subtitles
                        for (int i = 0; i < osdScreen.iss.getStreamCount(); i++) {
                            streamInfo = osdScreen.iss.getStreamInfo(i);
                            dsmt = osdScreen.iss.getStreamMediaType(i);
                            if (dsmt.getMajorType() == 1) {
                                audioCnt++;
                            }
                            else if (dsmt.getMajorType() == 9 || dsmt.getMajorType() == -460854520) {
                                // A subtitle stream counts only when its info has a third entry
                                // that is at least 0; the fill pass below applies the same test,
                                // so counts and slots match.
                                if (streamInfo.length >= 3 && streamInfo[2] >= 0) {
                                    subsCnt++;
                                }
                            }
                        }
                        hasSubtitles = (subsCnt > 0);
                        if (audioCnt > 0) {
                            String langTag;
                            osdScreen.mediaAudioTracks = new String[audioCnt];
                            osdScreen.mediaAudioTracksIndices = new int[audioCnt];
                            int aNum = 0;
                            // Every audio stream takes a slot, but a stream with fewer than three
                            // info entries leaves its label null and its index 0.
                            for (int i = 0; i < osdScreen.iss.getStreamCount(); i++) {
                                streamInfo = osdScreen.iss.getStreamInfo(i);
                                dsmt = osdScreen.iss.getStreamMediaType(i);
                                if (dsmt.getMajorType() == 1) {
                                    if (streamInfo.length >= 3) {
                                        langTag = LCIDUtil.getTagByLCID(streamInfo[2]);
                                        if (langTag == null) {
                                            osdScreen.mediaAudioTracks[aNum] = (aNum + 1) + " " + LanbeTo.getMessage("osd.audioTrack.of") + " " + audioCnt;
                                        }
                                        else {
                                            osdScreen.mediaAudioTracks[aNum] = langTag + " (" + (aNum + 1) + " " + LanbeTo.getMessage("osd.audioTrack.of") + " " + audioCnt + ")";
                                        }
                                        // Stores the position in the splitter's stream list, not
                                        // the track number, so it can be used to select the stream
                                        // later.
                                        osdScreen.mediaAudioTracksIndices[aNum] = i;
                                        // Bit 0 of the first info entry marks a default stream; if
                                        // several are marked, the last one becomes
                                        // defaultAudioTrack.
                                        if ((osdScreen.iss.getStreamInfo(i)[0] & 1) != 0) {
                                            osdScreen.defaultAudioTrack = aNum;
                                        }
                                    }
                                    aNum++;
                                }
                            }
                        }
                        // Slot 0 is the "no subtitles" entry, so the arrays have one more entry
                        // than there are subtitle streams.
                        osdScreen.subtitles = new String[subsCnt + 1];
                        osdScreen.subtitlesIndices = new int[subsCnt + 1];
                        // With 2 subtitle streams, slot 0 reads as the no-subtitles text followed
                        // by " (2)"; with none, just the text.
                        osdScreen.subtitles[0] = LanbeTo.getMessage("osd.subtitles.noSubtitles") + (subsCnt > 0 ? " (" + subsCnt + ")" : "");
                        // -1 stays only when there are no subtitles; the first subtitle found
                        // overwrites it.
                        osdScreen.subtitlesIndices[0] = -1;
                        if (hasSubtitles) {
                            int sNum = 1;
                            String langTag;
                            for (int i = 0; i < osdScreen.iss.getStreamCount(); i++) {
                                streamInfo = osdScreen.iss.getStreamInfo(i);
                                dsmt = osdScreen.iss.getStreamMediaType(i);
                                if (dsmt.getMajorType() == 9 || dsmt.getMajorType() == -460854520) {
                                    if (streamInfo.length >= 3 && streamInfo[2] >= 0) {
                                        langTag = LCIDUtil.getTagByLCID(streamInfo[2]);
                                        if (langTag == null) {
                                            osdScreen.subtitles[sNum] = sNum + " " + LanbeTo.getMessage("osd.subtitles.of") + " " + subsCnt;
                                        }
                                        else {
                                            osdScreen.subtitles[sNum] = langTag + " (" + sNum + " " + LanbeTo.getMessage("osd.subtitles.of") + " " + subsCnt + ")";
                                        }
                                        osdScreen.subtitlesIndices[sNum] = i;
                                        // With subtitles at stream positions 3 and 5,
                                        // subtitlesIndices ends as [3, 3, 5], so slot 0 also
                                        // points to the first subtitle stream.
                                        if (sNum == 1) {
                                            osdScreen.subtitlesIndices[0] = i;
                                        }
                                        sNum++;
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                    }

                    // Runs even when the stream query failed, since that exception is caught
                    // inside.
                    osdScreen.setStreamStatus(3, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("Error creating TS Graph: " + e.getMessage());

                // Runs on the player thread, like the rest of createGraph.
                lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.errorCreatingGraph") + ": </B>" + playPropertyChangeListener.getXBMCName() + ": " + e.getMessage() + "</html>", false);
                return null;
            }

            return graph;
        }

        /**
         * Lets outside code see whether the source is still waiting for bandwidth data.
         */
        public boolean isPreflight() {
            return preflight;
        }

        /**
         * Sets only the flag; playStream reads it once the 2-second wait ends.
         */
        public void setBandwidthInfoDetected() {
            bandwidthInfoDetected = true;
        }

        /**
         * Sets only the flag; playStream treats it as a connect failure after the wait.
         */
        public void setStreamClosed() {
            streamClosed = true;
        }
    }

    /**
     * Background check of channel signal. It opens and closes each source and reports the result
     * to lanbeTo through setChannelSignal.
     */
    private class StreamChecker extends Thread {
        /**
         * Channels for this run, filled on the Swing thread and cleared when the run ends or is
         * cancelled.
         */
        private ArrayList<ChannelInfo> alCheckChannels = new ArrayList<ChannelInfo>();
        /**
         * Channels whose last connect threw; only these are tried again in later passes.
         */
        private HashSet<ChannelInfo> hsNoSignal = new HashSet<ChannelInfo>();
        private boolean checkSelectedOnly = false;

        /**
         * A null name is set because no channel is being checked yet.
         */
        public StreamChecker(boolean checkSelectedOnly) {
            checkPropertyChangeListener.setXBMCName(null);
            this.checkSelectedOnly = checkSelectedOnly;
        }

        @Override
        public void run() {
            checkStreams();
        }

        /**
         * Runs on the Swing thread, since it reads the result table's selection. Marks the check
         * time, then lists either the selected rows or every entry not marked hide, each as a new
         * ChannelInfo built from the table's entry.
         */
        private void prepareCheckChannelsList(boolean checkSelectedOnly) {
            if (lanbeTo == null) return;

            lanbeTo.gcLastCheckChannelsSignal = (GregorianCalendar)GregorianCalendar.getInstance();
            alCheckChannels.clear();

            if (checkSelectedOnly) {
                int[] resSel = lanbeTo.jtResultTable.getSelectedRows();
                for (int i = 0; i < resSel.length; i++) {
                    // Selected view rows are used directly as positions in alResultChannels.
                    alCheckChannels.add(new ChannelInfo(lanbeTo.alResultChannels.get(resSel[i])));
                }
            } else {
                for (int i = 0; i < lanbeTo.alResultChannels.size(); i++) {
                    if (!lanbeTo.alResultChannels.get(i).hide) {
                        alCheckChannels.add(new ChannelInfo(lanbeTo.alResultChannels.get(i)));
                    }
                }
            }
        }

        /**
         * Tries every listed channel in pass 1, then only the failed ones in each later pass, up
         * to checkingSignalTriesQnt passes. A success is reported at once; a failure is reported
         * only after the last pass. Cancelling from the status line stops before the next channel.
         */
        private void checkStreams() {
            try {
                // Waits for the list to be built, since the loops below read it right away.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        prepareCheckChannelsList(checkSelectedOnly);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (lanbeTo != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        String udpOrNot = "";
                        // The word "UDP" is added only for a full check with checkOnlyUDPChannels
                        // set, the same condition under which connectToStream skips HTTP channels.
                        if (lanbeTo != null && !checkSelectedOnly && propsCheck.checkOnlyUDPChannels) {
                            udpOrNot = "UDP ";
                        }
                        lanbeTo.statusLine.setProgressToolTip(LanbeTo.getMessage("messageStatus.scanning.checking") + " " + (checkSelectedOnly ? LanbeTo.getMessage("messageStatus.scanning.selected") + " " : LanbeTo.getMessage("messageStatus.scanning.allNotHidden") + " " + udpOrNot) + LanbeTo.getMessage("messageStatus.scanning.channels") + "...");
                        lanbeTo.statusLine.showProgress();
                    }
                });
            }

            Source netSrc = null;
            hsNoSignal.clear();
            // When checkingSignalTriesQnt is 0 or less, no channel is tried and the progress bar
            // is only hidden.
            for (int j = 0; j < propsCheck.checkingSignalTriesQnt; j++) {
                for (int i = 0; i < alCheckChannels.size(); i++) {
                    // Pass 0 takes every channel; a channel whose connect returned null never
                    // joins hsNoSignal, so it is not tried again.
                    if (j <= 0 || hsNoSignal.contains(alCheckChannels.get(i))) {
                        // Checked before every connect, so a cancel takes effect between channels
                        // and not during one.
                        if (lanbeTo.statusLine.isProgressNeedExit()) {
                            try {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    @Override
                                    public void run() {
                                        lanbeTo.statusLine.hideProgress();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            alCheckChannels.clear();
                            return;
                        }

                        // Copies into finals because the Runnables below run later on the Swing
                        // thread, after i and j may have moved on.
                        final int iFinal = i;
                        final String nameFinal = alCheckChannels.get(i).name;
                        final String line2Final = alCheckChannels.get(i).line2;
                        final int sizeFinal = alCheckChannels.size();
                        final String xbmcNameFinal = alCheckChannels.get(i).xbmcName == null ? alCheckChannels.get(i).name : alCheckChannels.get(i).xbmcName;
                        final int tryFinal = j + 1;

                        checkPropertyChangeListener.setXBMCName(xbmcNameFinal);

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // For example, the 4th of 10 channels (i = 3) shows 30, with
                                // "(pass 2/3)" when there are three passes; with one pass no
                                // suffix is shown.
                                lanbeTo.statusLine.setProgress(iFinal * 100 / sizeFinal, propsCheck.checkingSignalTriesQnt > 1 ? "(" + LanbeTo.getMessage("text.pass") + " " + tryFinal + "/" + propsCheck.checkingSignalTriesQnt + ")" : null);
                            }
                        });

                        try {
                            // A null result means the channel was skipped, such as an HTTP URL
                            // during a UDP-only check or an RTMP URL with a playpath; it is
                            // neither counted nor reported.
                            if ((netSrc = connectToStream(alCheckChannels.get(i).line2, checkPropertyChangeListener, checkSelectedOnly)) == null) {
                                continue;
                            }
                            // A successful open is the whole test; the source is closed again at
                            // once.
                            netSrc.closeSource(true);
                        } catch (Exception e) {
                            // A connect failure keeps the channel in the set for the next pass.
                            hsNoSignal.add(alCheckChannels.get(i));

                            if (lanbeTo != null) {
                                // true is passed to setChannelSignal only after the last pass
                                // fails; earlier failures only update the status text.
                                final boolean lastTryFinal = (j == propsCheck.checkingSignalTriesQnt - 1);
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.cantConnectToSource") + ": </B>" + xbmcNameFinal + "</html>", false);
                                        if (lastTryFinal) {
                                            lanbeTo.setChannelSignal(nameFinal, line2Final, true);
                                        }
                                    }
                                });
                            }
                            continue;
                        }

                        // A success in any pass removes the channel from retries and reports
                        // false.
                        hsNoSignal.remove(alCheckChannels.get(i));
                        if (lanbeTo != null) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    lanbeTo.setChannelSignal(nameFinal, line2Final, false);
                                }
                            });
                        }
                    }
                }
            }

            // Reached only after all passes finish without a cancel.
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        lanbeTo.statusLine.hideProgress();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            alCheckChannels.clear();
        }

        /**
         * Same URL rules as the player's version, with no bandwidth choice and two extra cases
         * that return null to skip a channel.
         */
        private Source connectToStream(String line2, PropertyChangeListener propertyChangeListener, boolean checkSelectedOnly) throws Exception {
            String addr = null;
            int port = -1;
            int pos;

            line2 = UDPXY.formatURL(line2, propsCheck.udpxyServer);
            if (line2.toUpperCase().indexOf("UDP:") == 0) {
                pos = line2.indexOf("//@");
                if (pos != -1) {
                    line2 = line2.substring(pos + 3);
                    addr = line2.substring(0, line2.indexOf(":"));
                    port = Integer.parseInt(line2.substring(line2.indexOf(":") + 1));
                    return new TSNetworkSource(addr, port, 0, propertyChangeListener);
                } else {
                    pos = line2.indexOf("//");
                    if (pos != -1) {
                        line2 = line2.substring(pos + 2);
                    }
                    System.out.println("Unknown address: " + line2);
                }
            } else if (line2.toUpperCase().indexOf("HTTP:") == 0) {
                // During a full check with checkOnlyUDPChannels set, every HTTP channel is
                // skipped; checking selected rows ignores this setting.
                if (lanbeTo != null && !checkSelectedOnly && propsCheck.checkOnlyUDPChannels) {
                    return null;
                }
                if (line2.toUpperCase().indexOf("M3U") != -1) {
                    return new HTTPStreamingSource(new URL(line2), 0, propertyChangeListener);
                }
                return new TSNetworkSource(new URL(line2), 0, propertyChangeListener);
            } else if (line2.toUpperCase().indexOf("RTMP:") == 0) {
                // RTMP URLs with a playpath option are skipped here instead of being cut at the
                // space.
                if (line2.toLowerCase().indexOf(" playpath") != -1) {
                    return null;
                }
                pos = line2.indexOf(' ');
                if (pos != -1) {
                    line2 = line2.substring(0, pos);
                }
                while (line2.length() > 0 && line2.charAt(line2.length() - 1) == '/') {
                    line2 = line2.substring(0, line2.length() - 1);
                }
                pos = line2.lastIndexOf('/');
                if (pos != -1 && pos != line2.length() - 1) {
                    return new RTMPSource(line2.substring(0, pos), line2.substring(pos + 1), 0, propertyChangeListener);
                }
            }

            return null;
        }
    }

    /**
     * The dsj setup runs first; the two listeners get this panel and are shared by every player
     * and checker thread.
     */
    public Display(final LanbeTo lanbeTo, boolean showSplash) {
        this.lanbeTo = lanbeTo;

        initDSJ();
        playPropertyChangeListener = new PlayPropertyChangeListener(this);
        checkPropertyChangeListener = new CheckPropertyChangeListener(this);

        iiPlayMode = new ImageIcon(Display.class.getResource("/images/playMode.png"));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Fixes the whole panel at 200x190: a 200x150 screen plus the row of 27-pixel buttons.
        setMinimumSize(new Dimension(200, 190));
        setMaximumSize(new Dimension(200, 190));
        setPreferredSize(new Dimension(200, 190));

        constructScreen(showSplash);
    }

    private void initDSJ() {
        // Native libraries are loaded from a "libs" folder under the working directory.
        DSEnvironment.setDLLPath(System.getProperty("user.dir") + File.separator + "libs");
        // license credentials for the dsj library
        DSEnvironment.unlockDLL("licensee@licensee.example", 0L, 0L, 0L);
    }

    public void setShowChannelsAndEPG(ArrayList<ChannelInfo> alShowChannels, ArrayList<EPGChannelInfo> alShowEPG) {
        // The OSD receives a new Properties built from lanbeTo.props.
        osdScreen.setShowChannelsAndEPG(alShowChannels, alShowEPG, new Properties(lanbeTo.props));
    }

    public void setProperties(Properties props) {
        osdScreen.setProperties(new Properties(props));
    }

    /**
     * Refuses and reports on the status line while the previous player is alive; otherwise stops
     * the old graph and starts a new player. A null channel is ignored.
     */
    public void playStream(ChannelInfo channelInfo, int bandwidth) {
        if (channelInfo == null) {
            return;
        }

        String xbmcName = channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name;

        if (streamPlayer == null) {
            streamPlayer = new StreamPlayer(channelInfo, bandwidth);
        } else {
            if (streamPlayer.isAlive()) {
                System.out.println("Busy.");
                lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.busyToSwitch") + ": </B>" + xbmcName + "</html>", true);
                return;
            }
            // The old graph and source are stopped before the new player opens its own.
            osdScreen.stopGraphAndSource(0, false);
            streamPlayer = new StreamPlayer(channelInfo, bandwidth);
        }

        // The timeout setting is in seconds; the static setter is given milliseconds, so 5 becomes
        // 5000.
        TSNetworkSource.setConnectionTimeout(lanbeTo.props.channelsWaitingTimeout * 1000);

        if (channelInfo.tvgLogo != null) {
            String logoFilename = null;

            try {
                // Uses the configured logos folder, or LanbeTo.defaultLogosDir when that setting
                // is null or empty.
                logoFilename = (lanbeTo.props.logosDir != null && lanbeTo.props.logosDir.length() != 0 ? lanbeTo.props.logosDir : LanbeTo.defaultLogosDir) + File.separator + channelInfo.tvgLogo;
                // Only an IOException is caught, so an unreadable logo just prints a message and
                // playback goes on.
                channelInfo.biLogo = ImageIO.read(new File(logoFilename));
            } catch (IOException e) {
                System.out.println(logoFilename + " is not image.");
            }
        }

        osdScreen.setSelectedChannel(channelInfo);
        // Must come before start(), since connectToStream on the new thread reads udpxyServer from
        // propsPlay.
        propsPlay = new Properties(lanbeTo.props);
        streamPlayer.start();
    }

    /**
     * Same busy rule as playStream. showFilename, when not null, is the name shown in the OSD; the
     * real path is still what gets played.
     */
    public void playFile(String filename, String showFilename, int seekPos) {
        if (filename == null) {
            return;
        }

        if (streamPlayer == null) {
            streamPlayer = new StreamPlayer(filename, seekPos);
        } else {
            if (streamPlayer.isAlive()) {
                System.out.println("Busy.");
                lanbeTo.statusLine.setText("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.busyToSwitch") + ": </B>" + filename + "</html>", true);
                return;
            }
            osdScreen.stopGraphAndSource(0, false);
            streamPlayer = new StreamPlayer(filename, seekPos);
        }

        osdScreen.setSelectedFilename(showFilename == null ? filename : showFilename);
        // The info bar is shown for 8000 ms.
        osdScreen.showInfoBar(8000);
        propsPlay = new Properties(lanbeTo.props);
        streamPlayer.start();
    }

    /**
     * Only one checker may run; a second request while it is alive is refused with a busy message.
     */
    public void checkStreams(boolean checkSelectedOnly) {
        if (streamChecker == null) {
            streamChecker = new StreamChecker(checkSelectedOnly);
        } else {
            if (streamChecker.isAlive()) {
                System.out.println("Busy.");
                lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.dsj.busy"), true);
                return;
            }
            streamChecker = new StreamChecker(checkSelectedOnly);
        }

        TSNetworkSource.setConnectionTimeout(lanbeTo.props.channelsWaitingTimeout * 1000);
        // Set before start(), because the checker reads propsCheck for retries, the UDP-only
        // setting and udpxyServer.
        propsCheck = new Properties(lanbeTo.props);
        streamChecker.start();
    }

    private void constructScreen(boolean showSplash) {
        // Clears the panel first, so calling this again does not stack a second screen and button
        // row.
        removeAll();

        // Paints its whole area black under the OSD, with a 1-pixel gray border around it.
        jpScreen = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                g.setColor(Color.black);
                g.fillRect(0, 0, jpScreen.getWidth() - 1, jpScreen.getHeight() - 1);
            }
        };
        jpScreen.setLayout(new BorderLayout());
        jpScreen.setBorder(new LineBorder(Color.gray, 1));

        setDisplaySizeMaximized(false);

        add(jpScreen);

        // The OSD is made only once and reused when the screen is rebuilt.
        if (osdScreen == null) {
            osdScreen = new OSDScreen(this, showSplash, lanbeTo.props.getFontSizeNum());
        }

        osdScreen.setIgnoreRepaint(true);
        // The event's new value must be a Boolean: false shows the main window, true hides it.
        osdScreen.setPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!(Boolean)evt.getNewValue()) {
                    lanbeTo.showMainWindow(true);
                }
                else {
                    lanbeTo.hideMainWindow(true);
                }
            }
        });

        jpScreen.add(osdScreen);

        jpControls = new JPanel();
        jpControls.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 1));
        JButton jbPlay = new JButton();
        jbPlay.setMargin(new Insets(0, 0, 0, 0));
        jbPlay.setMinimumSize(new Dimension(27, 27));
        jbPlay.setMaximumSize(new Dimension(27, 27));
        jbPlay.setPreferredSize(new Dimension(27, 27));
        jbPlay.setIcon(new ImageIcon(Display.class.getResource("/images/play.png")));
        jbPlay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // In GUI mode 1 play goes through lanbeTo; in mode 2 it goes through the
                // OSD. Other modes only refocus.
                if (lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE) {
                    lanbeTo.playSelectedChannel();
                } else if (lanbeTo.getGUIMode() == LanbeTo.PLAY_MODE) {
                    osdScreen.playSelectedChannel();
                }
                requestFocusOSDScreen();
            }
        });
        jbPlay.setToolTipText(LanbeTo.getMessage("display.controls.play"));
        JButton jbStop = new JButton();
        jbStop.setMargin(new Insets(0, 0, 0, 0));
        jbStop.setMinimumSize(new Dimension(27, 27));
        jbStop.setMaximumSize(new Dimension(27, 27));
        jbStop.setPreferredSize(new Dimension(27, 27));
        jbStop.setIcon(new ImageIcon(Display.class.getResource("/images/stop.png")));
        jbStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                osdScreen.stopGraphAndSource(0, true);
                requestFocusOSDScreen();
            }
        });
        jbStop.setToolTipText(LanbeTo.getMessage("display.controls.stop"));
        jbPlayMode = new JButton();
        jbPlayMode.setMargin(new Insets(0, 0, 0, 0));
        jbPlayMode.setMinimumSize(new Dimension(27, 27));
        jbPlayMode.setMaximumSize(new Dimension(27, 27));
        jbPlayMode.setPreferredSize(new Dimension(27, 27));
        jbPlayMode.setIcon(iiPlayMode);
        jbPlayMode.setToolTipText(LanbeTo.getMessage("display.controls.playMode"));
        jbPlayMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setLanbeToGUIMode(LanbeTo.PLAY_MODE);
            }
        });
        JButton jbFullscreen = new JButton();
        jbFullscreen.setMargin(new Insets(0, 0, 0, 0));
        jbFullscreen.setMinimumSize(new Dimension(27, 27));
        jbFullscreen.setMaximumSize(new Dimension(27, 27));
        jbFullscreen.setPreferredSize(new Dimension(27, 27));
        jbFullscreen.setIcon(new ImageIcon(Display.class.getResource("/images/fullscreen.png")));
        jbFullscreen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                cycleFullscreen();
                requestFocusOSDScreen();
            }
        });
        jbFullscreen.setToolTipText(LanbeTo.getMessage("display.controls.fullscreen"));
        JButton jbAbout = new JButton();
        jbAbout.setMargin(new Insets(0, 0, 0, 0));
        jbAbout.setMinimumSize(new Dimension(27, 27));
        jbAbout.setMaximumSize(new Dimension(27, 27));
        jbAbout.setPreferredSize(new Dimension(27, 27));
        jbAbout.setIcon(new ImageIcon(Display.class.getResource("/images/about.png")));
        jbAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The flag is set only while setVisible(true) runs.
                lanbeTo.modalDialogShowing = true;
                AboutDialog aboutDialog = new AboutDialog(lanbeTo.jfMainWin);
                aboutDialog.setVisible(true);
                lanbeTo.modalDialogShowing = false;
            }
        });
        jbAbout.setToolTipText(LanbeTo.getMessage("display.controls.about"));
        jpControls.add(jbPlay);
        jpControls.add(jbStop);
        jpControls.add(jbPlayMode);
        jpControls.add(jbFullscreen);
        jpControls.add(jbAbout);

        add(jpControls);
    }

    /**
     * True only while a checker thread exists and has not ended.
     */
    public boolean isCheckingStreamAlive() {
        if (streamChecker != null && streamChecker.isAlive()) {
            return true;
        }
        return false;
    }

    public int getFullscreenDisplayNum() {
        return lanbeTo.props.fullscreenDisplay;
    }

    /**
     * Switches to full screen on the configured display, or leaves it; a failed switch is reported
     * on the status line.
     */
    public void cycleFullscreen() {
        if (!isFullScreen()) {
            if (!osdScreen.goFullScreen(getFullscreenDisplayNum())) {
                lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.fullscreenNotSupported"), false);
            }
        } else {
            osdScreen.leaveFullScreen();
        }
    }

    public boolean isFullScreen() {
        return osdScreen.isFullScreen();
    }

    public void showNotification(String title, String message) {
        osdScreen.showNotification(title, message, OSDScreen.NOTIFICATION_ICON_UPDATE, 8000);
    }

    public void downloadPlaylists() {
        lanbeTo.makeActionIfNotBusy(LanbeTo.DOWNLOAD_PLAYLISTS);
    }

    /**
     * The minimum stays 200x150 either way; maximized, the maximum and preferred sizes become
     * 5000x5000 so the layout can stretch the screen.
     */
    public void setDisplaySizeMaximized(boolean maximized) {
        if (maximized) {
            jpScreen.setMinimumSize(new Dimension(200, 150));
            jpScreen.setMaximumSize(new Dimension(5000, 5000));
            jpScreen.setPreferredSize(new Dimension(5000, 5000));
        }
        else {
            jpScreen.setMinimumSize(new Dimension(200, 150));
            jpScreen.setMaximumSize(new Dimension(200, 150));
            jpScreen.setPreferredSize(new Dimension(200, 150));
        }
    }

    /**
     * Handles only settings-to-play and play-to-settings; other pairs of modes just refocus the
     * OSD. Going back to settings shows the buttons again, which hideControls may have hidden.
     */
    public void setLanbeToGUIMode(int toGUIMode) {
        int guiMode = lanbeTo.getGUIMode();

        if (guiMode == LanbeTo.SETTINGS_MODE && toGUIMode == LanbeTo.PLAY_MODE) {
            lanbeTo.setGUIMode(LanbeTo.PLAY_MODE);
        }
        else if (guiMode == LanbeTo.PLAY_MODE && toGUIMode == LanbeTo.SETTINGS_MODE) {
            jpControls.setVisible(true);

            lanbeTo.setGUIMode(LanbeTo.SETTINGS_MODE);
            lanbeTo.showMainWindow(false);
        }
        requestFocusOSDScreen();
    }

    public void hideControls() {
        jpControls.setVisible(false);
    }

    public void initOSDScreen() {
        osdScreen.initScreen();
    }

    public void requestFocusOSDScreen() {
        osdScreen.requestFocus();
    }

    public void setSplashStart(boolean showProgressBar) {
        osdScreen.setSplashStart(showProgressBar);
    }

    public void setSplashFinishEnabled() {
        osdScreen.setSplashFinishEnabled();
    }

    public void setProgress(int progress) {
        osdScreen.setProgress(progress);
    }

    public void setSourceMode(int sourceMode) {
        osdScreen.setSourceMode(sourceMode);
    }

    public void showBandwidthWindow(String[] bandwidthsNames, String[] bandwidths) {
        osdScreen.showBandwidthWindow(bandwidthsNames, bandwidths);
    }

    public void setVolumeValues(float volume, boolean mute) {
        osdScreen.setVolumeValues(volume, mute);
    }

    public float getVolume() {
        return osdScreen.getVolume();
    }

    public boolean isMute() {
        return osdScreen.isMute();
    }

    public void closeOSD() {
        osdScreen.closeOSD();
    }

    /**
     * Goes through lanbeTo, which runs the exit only when it is not busy.
     */
    public void exitProgramIfNotBusy() {
        lanbeTo.makeActionIfNotBusy(LanbeTo.EXIT_PROGRAM);
    }

    /**
     * Stops with the same arguments as the Stop button.
     */
    public void stopGraphAndSource() {
        osdScreen.stopGraphAndSource(0, true);
    }
}

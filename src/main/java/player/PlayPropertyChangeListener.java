package player;

import de.humatic.dsj.DSFiltergraph;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Listener that Display hands to the sources and graphs it plays. It turns their events into the
 * player's reactions: a new frame is drawn (the first one of a graph shows the playing status),
 * the end of a file stops it (storing its progress), the bandwidths found by a preflight are
 * offered in the bandwidth window, and a stream closed by the other side is reported to the
 * waiting StreamPlayer. Events come on a thread of the library.
 */
public class PlayPropertyChangeListener implements PropertyChangeListener {
	private Display display = null;
	/**
	 * Name of the channel or file being played, for messages.
	 */
	private String xbmcName = null;
	/**
	 * The graph whose frames came last, so its first frame is known.
	 */
	private Object frameGraph = null;

	public PlayPropertyChangeListener(Display display) {
		this.display = display;
	}

	public synchronized void setXBMCName(String xbmcName) {
		this.xbmcName = xbmcName;
	}

	public synchronized String getXBMCName() {
		return xbmcName;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (DSFiltergraph.FRAME.equals(name)) {
			OSDScreen osdScreen = display.osdScreen;
			synchronized (osdScreen) {
				// The first frame of the played graph shows the playing status; nothing else
				// tells that a channel plays.
				if (evt.getSource() != frameGraph && evt.getSource() == osdScreen.graph) {
					frameGraph = evt.getSource();
					osdScreen.setStreamStatus(3, false);
				}
				osdScreen.newFrame();
			}
		} else if (DSFiltergraph.END_OF_FILE.equals(name)) {
			final Object graph = evt.getSource();
			// Stopping disposes the graph, so it is not done on the graph's own thread. A graph
			// that is no longer the played one is left alone.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					OSDScreen osdScreen = display.osdScreen;
					synchronized (osdScreen) {
						if (osdScreen.graph == graph) {
							osdScreen.stopGraphAndSource(0, false, true);
						}
					}
				}
			});
		} else if (DSFiltergraph.BANDWIDTH_INFO.equals(name)) {
			Display.StreamPlayer streamPlayer = display.streamPlayer;
			String[][] bandwidthInfo = (String[][]) evt.getNewValue();
			if (streamPlayer != null && streamPlayer.isPreflight() && bandwidthInfo != null) {
				streamPlayer.setBandwidthInfoDetected();
				display.showBandwidthWindow(bandwidthInfo[0], bandwidthInfo[1]);
				// Ends the StreamPlayer's wait for the preflight result.
				synchronized (streamPlayer) {
					streamPlayer.notify();
				}
			}
		} else if (DSFiltergraph.STREAM_CLOSED.equals(name)) {
			Display.StreamPlayer streamPlayer = display.streamPlayer;
			// Only a StreamPlayer waiting for its preflight reads this; a closed stream then
			// counts as a failed connection.
			if (streamPlayer != null && streamPlayer.isPreflight()) {
				streamPlayer.setStreamClosed();
				synchronized (streamPlayer) {
					streamPlayer.notify();
				}
			}
		}
	}
}

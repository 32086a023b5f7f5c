package player;

import de.humatic.dsj.DSFiltergraph;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener that Display hands to the sources opened by the channel signal check. The check only
 * opens and closes each source, so no event changes its result; a stream closed by the other side
 * is logged with the name of the channel being checked.
 */
public class CheckPropertyChangeListener implements PropertyChangeListener {
	/**
	 * Name of the channel being checked, null between checks.
	 */
	private String xbmcName = null;

	/**
	 * @param display the display running the check; the listener needs nothing from it
	 */
	public CheckPropertyChangeListener(Display display) {
	}

	public synchronized void setXBMCName(String xbmcName) {
		this.xbmcName = xbmcName;
	}

	public synchronized String getXBMCName() {
		return xbmcName;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (DSFiltergraph.STREAM_CLOSED.equals(evt.getPropertyName())) {
			System.out.println("Stream closed while checking: " + getXBMCName());
		}
	}
}

/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. The base of the network sources: a subclass opens its
 * stream in its constructor within TSNetworkSource's connection timeout (or throws), then a daemon
 * reader thread keeps reading it; when the other side ends the stream, the listener gets
 * DSFiltergraph.STREAM_CLOSED. createGraph gives a graph that plays nothing and closes the source
 * when disposed.
 */
package de.humatic.dsj.src;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSFiltergraph;

public abstract class Source {

	private final PropertyChangeListener listener;
	private boolean closed = false;

	protected Source(PropertyChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the next piece of the stream.
	 *
	 * @return false when the other side ended it
	 */
	protected abstract boolean read() throws IOException;

	/**
	 * Closes the connection, which ends a read() that waits.
	 */
	protected abstract void close();

	protected void startReader() {
		Thread reader = new Thread("dsj source reader") {
			@Override
			public void run() {
				try {
					while (!isClosed() && read()) {
					}
				} catch (IOException e) {
				}
				if (markClosed()) {
					close();
					fire(DSFiltergraph.STREAM_CLOSED, null);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	protected void fire(String name, Object newValue) {
		listener.propertyChange(new PropertyChangeEvent(this, name, null, newValue));
	}

	private synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * @return true for the first call only
	 */
	private synchronized boolean markClosed() {
		boolean wasOpen = !closed;
		closed = true;
		return wasOpen;
	}

	/**
	 * Closes the stream without a STREAM_CLOSED event. The flag is taken and not used.
	 */
	public void closeSource(boolean stopGraph) {
		if (markClosed()) {
			close();
		}
	}

	public DSFiltergraph createGraph(int flags, DSFilterInfo videoDecoder, DSFilterInfo audioDecoder) {
		return new DSFiltergraph(0, this, listener);
	}

	/**
	 * A GET within the connection timeout; an HTTP error status throws.
	 */
	static HttpURLConnection get(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TSNetworkSource.connectionTimeout);
		connection.setReadTimeout(TSNetworkSource.connectionTimeout);
		connection.getInputStream();
		return connection;
	}
}

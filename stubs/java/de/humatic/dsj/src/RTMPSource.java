/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. An RTMP stream: the constructor makes a TCP
 * connection to the host of the application URL (port 1935 unless given) within the connection
 * timeout, or throws; the stream ends when the server closes the connection.
 */
package de.humatic.dsj.src;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class RTMPSource extends Source {

	private final byte[] buffer = new byte[4096];
	private final Socket socket = new Socket();

	/**
	 * @param app "rtmp://host[:port]/application"
	 */
	public RTMPSource(String app, String stream, int flags, PropertyChangeListener listener) throws IOException {
		super(listener);
		URI uri = URI.create(app);
		try {
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 1935 : uri.getPort()), TSNetworkSource.connectionTimeout);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		startReader();
	}

	@Override
	protected boolean read() throws IOException {
		return socket.getInputStream().read(buffer) != -1;
	}

	@Override
	protected void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}

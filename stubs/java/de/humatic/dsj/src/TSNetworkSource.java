/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. An MPEG transport stream over UDP (joins the group
 * when the address is multicast) or HTTP (a GET): the constructor throws unless the first data
 * arrives within the connection timeout. Over UDP, a silence as long as that timeout counts as the
 * end of the stream. No program tables are read.
 */
package de.humatic.dsj.src;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;

import de.humatic.dsj.util.MPEGProgram;
import de.humatic.dsj.util.MPEGSource;

public class TSNetworkSource extends Source implements MPEGSource {

	/**
	 * Used by all sources.
	 */
	static volatile int connectionTimeout = 10000;

	private final byte[] buffer = new byte[65536];
	private MulticastSocket socket = null;
	private HttpURLConnection connection = null;
	private InputStream in = null;

	public TSNetworkSource(String addr, int port, int flags, PropertyChangeListener listener) throws IOException {
		super(listener);
		socket = new MulticastSocket(port);
		try {
			InetAddress group = InetAddress.getByName(addr);
			if (group.isMulticastAddress()) {
				socket.joinGroup(group);
			}
			socket.setSoTimeout(connectionTimeout);
			read();
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		startReader();
	}

	public TSNetworkSource(URL url, int flags, PropertyChangeListener listener) throws IOException {
		super(listener);
		connection = get(url);
		in = connection.getInputStream();
		try {
			if (!read()) {
				throw new IOException("No data: " + url);
			}
		} catch (IOException e) {
			connection.disconnect();
			throw e;
		}
		startReader();
	}

	/**
	 * The stand-in decodes no audio, so the index is taken and not used.
	 */
	public static void setAudioStreamIndex(int index) {
	}

	public static void setConnectionTimeout(int ms) {
		connectionTimeout = ms;
	}

	@Override
	protected boolean read() throws IOException {
		if (socket != null) {
			socket.receive(new DatagramPacket(buffer, buffer.length));
			return true;
		}
		return in.read(buffer) != -1;
	}

	@Override
	protected void close() {
		if (socket != null) {
			socket.close();
		} else {
			connection.disconnect();
		}
	}

	@Override
	public MPEGProgram[] getPrograms() {
		return null;
	}
}

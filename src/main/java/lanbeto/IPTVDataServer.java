package lanbeto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

/**
 * Serves the result playlist and EPG to an IPTV data client over HTTP on PORT, one request after
 * another on this thread.
 * GET /playlist.m3u makes the program download the playlists and rebuild the result
 * (makeActionIfNotBusy(DOWNLOAD_PLAYLISTS_REQUEST)) and waits for the end of that reload chain:
 * status 2 answers with the playlist handed over by setPlaylist, status 3 (busy, or no enabled
 * provider) with 503. GET /epg.xml answers with the last EPG handed over by setEPG.
 */
public class IPTVDataServer extends Thread {

	public static final int PORT = 10006;
	public static final String PLAYLIST_PATH = "/playlist.m3u";
	public static final String EPG_PATH = "/epg.xml";

	private LanbeTo lanbeTo = null;
	private int status = 0;	// 0 no request, 1 request handed to the program, 2 reload done, 3 refused
	private StringBuilder sbPlaylist = null;
	private StringBuilder sbEPG = null;

	public IPTVDataServer(LanbeTo lanbeTo) {
		this.lanbeTo = lanbeTo;
		setDaemon(true);
	}

	/**
	 * The result playlist built for the current request; lines counts the header and two lines a
	 * channel (HTTP does not need it).
	 */
	public synchronized void setPlaylist(StringBuilder sbPlaylist, int lines) {
		this.sbPlaylist = sbPlaylist;
	}

	/**
	 * The whole XMLTV document of the result EPG.
	 */
	public synchronized void setEPG(StringBuilder xmltv) {
		sbEPG = xmltv;
	}

	/**
	 * 2 = reload chain done, 3 = refused. Taken only while a request waits: a reload chain that did
	 * not come from a request also ends with 2. The second argument is false at every caller and is
	 * not used.
	 */
	public synchronized void setDownloadPlaylistsStatus(int downloadStatus, boolean unused) {
		if (status != 1) return;
		status = downloadStatus;
		notifyAll();
	}

	public void run() {
		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(PORT);
		} catch (IOException e) {
			System.err.println("IPTV data server can't listen on port " + PORT + ": " + e.getMessage());
			return;
		}
		System.out.println("IPTV data server listening on port " + PORT);
		while (true) {
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				answer(socket);
			} catch (IOException e) {
				System.err.println("IPTV data server: " + e.getMessage());
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String requestLine = in.readLine();
		// the headers are read up to the empty line and not used
		String line = requestLine;
		while (line != null && line.length() > 0) line = in.readLine();
		String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
		String path = parts.length > 1 ? parts[1] : "";
		if (PLAYLIST_PATH.equals(path)) {
			StringBuilder playlist = requestPlaylist();
			if (playlist != null) send(socket, "200 OK", "audio/x-mpegurl", playlist);
			else send(socket, "503 Service Unavailable", "text/plain", "Refused: the program is busy or has no enabled provider playlist\n");
		} else if (EPG_PATH.equals(path)) {
			StringBuilder epg;
			synchronized (this) {
				epg = sbEPG;
			}
			if (epg != null) send(socket, "200 OK", "text/xml", epg);
			else send(socket, "404 Not Found", "text/plain", "No EPG yet\n");
		} else {
			send(socket, "404 Not Found", "text/plain", "Not found\n");
		}
	}

	/**
	 * Hands the request to the program and waits for its status; the playlist on 2, null on 3.
	 */
	private StringBuilder requestPlaylist() {
		synchronized (this) {
			status = 0;
			sbPlaylist = null;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Statuses count from here: one set before belongs to an earlier reload chain.
				synchronized (IPTVDataServer.this) {
					status = 1;
				}
				lanbeTo.makeActionIfNotBusy(LanbeTo.DOWNLOAD_PLAYLISTS_REQUEST);
			}
		});
		synchronized (this) {
			while (status < 2) {
				try {
					wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			int result = status;
			status = 0;
			return result == 2 ? sbPlaylist : null;
		}
	}

	private void send(Socket socket, String httpStatus, String type, CharSequence body) throws IOException {
		byte[] bytes = body.toString().getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.0 " + httpStatus + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
			+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
	}

}

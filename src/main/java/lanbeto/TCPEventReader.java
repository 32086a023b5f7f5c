package lanbeto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

/**
 * Listens on a command port of this machine; every connection makes the program run
 * makeActionIfNotBusy(port) on the event thread (10004 = DOWNLOAD_PLAYLISTS, 10005 =
 * CYCLE_FULLSCREEN). Nothing is read from the connection. A port already taken is reported and
 * the thread ends; the program goes on without that command.
 */
public class TCPEventReader extends Thread {

	private LanbeTo lanbeTo = null;
	private int port = 0;

	public TCPEventReader(LanbeTo lanbeTo, int port) {
		this.lanbeTo = lanbeTo;
		this.port = port;
		setDaemon(true);
	}

	public void run() {
		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			System.err.println("Can't listen on command port " + port + ": " + e.getMessage());
			return;
		}
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				socket.close();
			} catch (IOException e) {
				System.err.println("Command port " + port + ": " + e.getMessage());
				continue;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					lanbeTo.makeActionIfNotBusy(port);
				}
			});
		}
	}

}

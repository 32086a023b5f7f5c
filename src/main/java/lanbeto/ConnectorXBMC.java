package lanbeto;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Tells the media centre on this machine that the playlist was updated: one JSON-RPC 2.0 request
 * GUI.ShowNotification (title and message) sent to its TCP port 9090. When nothing listens there
 * the failure is only logged.
 */
public class ConnectorXBMC extends Thread {

	public static final int XBMC_PORT = 9090;

	private String title = null;
	private String message = null;

	public ConnectorXBMC(LanbeTo lanbeTo, String message) {
		this.title = LanbeTo.getMessage("text.update");
		this.message = message;
	}

	public void run() {
		String request = "{\"jsonrpc\":\"2.0\",\"method\":\"GUI.ShowNotification\",\"params\":{\"title\":\"" + jsonText(title)
			+ "\",\"message\":\"" + jsonText(message) + "\"},\"id\":1}";
		Socket socket = null;
		try {
			socket = new Socket(InetAddress.getLoopbackAddress(), XBMC_PORT);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.flush();
			System.out.println("XBMC notified: " + message);
		} catch (IOException e) {
			System.out.println("Can't notify XBMC on port " + XBMC_PORT + ": " + e.getMessage());
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Escapes a text for a JSON string: quote, backslash and control characters.
	 */
	private static String jsonText(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}

}

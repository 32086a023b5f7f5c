/*
 * Checks that ConnectorXBMC sends its message as a GUI.ShowNotification JSON request to port 9090
 * on the loopback address, where the test listens and reads everything the connector writes until
 * it closes the connection.
 */
package lanbeto;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class ConnectorXBMCTest {

	@Test
	public void notificationArrivesAtPort9090() throws Exception {
		// Set before LanbeTo is constructed, so the instance uses a fresh temporary data folder.
		LanbeTo.appDataDir = Files.createTempDirectory("lanbeto").toString() + File.separator;
		LanbeTo lanbeTo = new LanbeTo();
		ServerSocket listener = new ServerSocket(9090, 50, InetAddress.getByName("127.0.0.1"));
		// The accept fails after 5 s instead of hanging when nothing connects.
		listener.setSoTimeout(5000);
		try {
			new ConnectorXBMC(lanbeTo, "2 new channels detected").start();
			Socket socket = listener.accept();
			socket.setSoTimeout(5000);
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until the connector closes its side, so the whole request is in the buffer
			// before the checks.
			for (int n; (n = in.read(buf)) != -1; ) request.write(buf, 0, n);
			socket.close();
			String json = request.toString("UTF-8");
			assertTrue(json, json.contains("\"method\":\"GUI.ShowNotification\""));
			assertTrue(json, json.contains("\"message\":\"2 new channels detected\""));
		} finally {
			listener.close();
		}
	}

}

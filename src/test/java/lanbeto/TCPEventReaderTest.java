/*
 * Starts a TCPEventReader on a free loopback port and checks that one incoming connection makes it
 * call makeActionIfNotBusy with that port number. The anonymous LanbeTo records each call in a
 * queue instead of running an action.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TCPEventReaderTest {

	@Test
	public void connectionRunsTheActionOfItsPort() throws Exception {
		// Points the static data folder at a fresh temporary folder, with a trailing separator
		// because file names are appended to it directly.
		LanbeTo.appDataDir = Files.createTempDirectory("lanbeto").toString() + File.separator;
		final LinkedBlockingQueue<Integer> actions = new LinkedBlockingQueue<Integer>();
		LanbeTo lanbeTo = new LanbeTo() {
			@Override
			public void makeActionIfNotBusy(int cmd) {
				actions.add(cmd);
			}
		};
		// Binding port 0 lets the system choose a free port, and closing it at once leaves that
		// port for the reader to bind.
		ServerSocket free = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		new TCPEventReader(lanbeTo, port).start();

		// The reader listens on its own thread, so the connection is retried every 100 ms; after
		// 51 refused attempts the last ConnectException fails the test.
		for (int i = 0; ; i++) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), port).close();
				break;
			} catch (ConnectException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
		// poll waits up to 5 s for the reader's thread to report the port.
		assertEquals(Integer.valueOf(port), actions.poll(5, TimeUnit.SECONDS));
	}

}

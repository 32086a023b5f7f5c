/*
 * Checks how UDPXY.formatURL rewrites a udp or rtp stream address into an HTTP URL on a proxy
 * server given as host:port, and when it returns the address unchanged.
 */
package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UDPXYTest {

	@Test
	public void multicastAddressesGoThroughTheServer() {
		assertEquals("http://127.0.0.1:4022/udp/239.1.2.3:1234", UDPXY.formatURL("udp://@239.1.2.3:1234", "127.0.0.1:4022"));
		// The @ after the scheme is optional: both forms give the same proxied URL.
		assertEquals("http://127.0.0.1:4022/udp/239.1.2.3:1234", UDPXY.formatURL("udp://239.1.2.3:1234", "127.0.0.1:4022"));
		assertEquals("http://127.0.0.1:4022/rtp/239.1.2.3:1234", UDPXY.formatURL("rtp://@239.1.2.3:1234", "127.0.0.1:4022"));
	}

	@Test
	public void otherAddressesAndNoServerLeaveTheAddress() {
		assertEquals("http://127.0.0.1/live.ts", UDPXY.formatURL("http://127.0.0.1/live.ts", "127.0.0.1:4022"));
		// An empty server string turns off rewriting, even for a multicast address.
		assertEquals("udp://@239.1.2.3:1234", UDPXY.formatURL("udp://@239.1.2.3:1234", ""));
	}
}

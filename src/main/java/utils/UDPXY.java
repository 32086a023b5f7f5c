package utils;

/**
 * Addresses of multicast streams relayed over HTTP by a udpxy server.
 */
public class UDPXY {

	/**
	 * Gives the udpxy address of a multicast stream: udp://@239.1.2.3:1234 (or without the @)
	 * becomes http://host:port/udp/239.1.2.3:1234, and likewise rtp://.
	 *
	 * @param url a stream address
	 * @param udpxyServer "host:port", or null or empty for none
	 * @return the udpxy address; url itself for any other address or when no server is set
	 */
	public static String formatURL(String url, String udpxyServer) {
		if (url == null || udpxyServer == null || udpxyServer.length() == 0) {
			return url;
		}
		String scheme = url.length() > 6 ? url.substring(0, 6).toLowerCase() : "";
		if (!scheme.equals("udp://") && !scheme.equals("rtp://")) {
			return url;
		}
		String address = url.substring(6);
		if (address.startsWith("@")) {
			address = address.substring(1);
		}
		return "http://" + udpxyServer + "/" + scheme.substring(0, 3) + "/" + address;
	}
}

/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. An HTTP live stream (M3U playlist): the constructor
 * GETs the playlist within the connection timeout and throws unless it is one. With bandwidth -1
 * (preflight) it sends BANDWIDTH_INFO with the playlist's variants; otherwise it also GETs the
 * variant chosen by the bandwidth (the highest not above it, else the first; the first when no
 * bandwidth is given). The reader reloads the playlist every 5 s; the stream ends when that fails.
 */
package de.humatic.dsj.src;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.humatic.dsj.DSFiltergraph;

public class HTTPStreamingSource extends Source {

	private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
	private static final Pattern RESOLUTION = Pattern.compile("[:,]RESOLUTION=(\\d+x\\d+)");

	private URL playlist;
	/**
	 * {names, bandwidths} still to send (preflight only).
	 */
	private String[][] bandwidthInfo = null;

	public HTTPStreamingSource(URL url, int flags, PropertyChangeListener listener) throws IOException {
		this(url, flags, 0, listener);
	}

	public HTTPStreamingSource(URL url, int flags, int bandwidth, PropertyChangeListener listener) throws IOException {
		super(listener);
		playlist = url;
		ArrayList<String> lines = fetch(url);
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> bandwidths = new ArrayList<String>();
		URL first = null;
		URL best = null;
		int bestBandwidth = -1;
		for (int i = 0; i < lines.size() - 1; i++) {
			Matcher bw = BANDWIDTH.matcher(lines.get(i));
			if (lines.get(i).startsWith("#EXT-X-STREAM-INF:") && bw.find()) {
				int variantBandwidth = Integer.parseInt(bw.group(1));
				URL variant = new URL(url, lines.get(i + 1));
				Matcher res = RESOLUTION.matcher(lines.get(i));
				names.add((res.find() ? res.group(1) + ", " : "") + variantBandwidth / 1000 + " kbit/s");
				bandwidths.add("" + variantBandwidth);
				if (first == null) {
					first = variant;
				}
				if (variantBandwidth <= bandwidth && variantBandwidth > bestBandwidth) {
					best = variant;
					bestBandwidth = variantBandwidth;
				}
			}
		}
		if (bandwidth == -1) {
			if (names.isEmpty()) {
				// a plain stream: one entry, the highest bandwidth, which opens the stream itself
				names.add(url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
				bandwidths.add("" + Integer.MAX_VALUE);
			}
			bandwidthInfo = new String[][] {names.toArray(new String[0]), bandwidths.toArray(new String[0])};
		} else if (first != null) {
			playlist = best != null ? best : first;
			fetch(playlist);
		}
		startReader();
	}

	private static ArrayList<String> fetch(URL url) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(get(url).getInputStream(), "UTF-8"));
		try {
			ArrayList<String> lines = new ArrayList<String>();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
			if (lines.isEmpty() || !lines.get(0).contains("#EXTM3U")) {
				throw new IOException("Not an M3U playlist: " + url);
			}
			return lines;
		} finally {
			reader.close();
		}
	}

	@Override
	protected boolean read() throws IOException {
		if (bandwidthInfo != null) {
			String[][] info = bandwidthInfo;
			bandwidthInfo = null;
			fire(DSFiltergraph.BANDWIDTH_INFO, info);
			return true;
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		fetch(playlist);
		return true;
	}

	@Override
	protected void close() {
	}
}

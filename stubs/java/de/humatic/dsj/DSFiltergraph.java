/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. A graph plays nothing: it starts playing when built,
 * keeps a clock that runs while playing, gives one black 1280x720 frame (16:9, 25 fps) and sends
 * a FRAME event every 40 ms while playing from a daemon timer thread; a graph with a duration
 * sends END_OF_FILE when its clock reaches it. Events go to the listener handed in, never while a
 * lock of the graph is held. The event names below are what the program's listeners read.
 */
package de.humatic.dsj;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import de.humatic.dsj.src.Source;

public class DSFiltergraph {

	/**
	 * A frame while playing; source = the graph, newValue = Integer time in ms.
	 */
	public static final String FRAME = "dsj.frame";
	/**
	 * Once, when a graph's time reaches its duration while playing; source = the graph, newValue
	 * = Integer time in ms (the duration).
	 */
	public static final String END_OF_FILE = "dsj.endOfFile";
	/**
	 * From an HTTPStreamingSource opened with bandwidth -1; source = the Source, newValue =
	 * String[][] {names, bandwidths} (equal lengths).
	 */
	public static final String BANDWIDTH_INFO = "dsj.bandwidthInfo";
	/**
	 * When the other side ends a source's stream (not on closeSource); source = the Source,
	 * newValue = null.
	 */
	public static final String STREAM_CLOSED = "dsj.streamClosed";

	private final BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
	private final ArrayList<DSFilter> filters = new ArrayList<DSFilter>();
	private final int duration;
	private final Source source;
	private final PropertyChangeListener listener;
	private final Timer timer = new Timer("dsj graph", true);
	private boolean playing = true;
	/**
	 * The time at startedAt (wall clock ms).
	 */
	private long time = 0;
	private long startedAt = System.currentTimeMillis();

	/**
	 * @param duration in ms, 0 for a live stream
	 * @param source the source the graph reads, closed on dispose; null for a movie
	 */
	public DSFiltergraph(int duration, Source source, PropertyChangeListener listener) {
		this.duration = duration;
		this.source = source;
		this.listener = listener;
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				nextFrame();
			}
		}, 40, 40);
	}

	private void nextFrame() {
		String name;
		int now;
		synchronized (this) {
			if (!playing) {
				return;
			}
			now = getTime();
			name = FRAME;
			if (duration > 0 && now >= duration) {
				now = duration;
				time = duration;
				playing = false;
				name = END_OF_FILE;
			}
		}
		listener.propertyChange(new PropertyChangeEvent(this, name, null, Integer.valueOf(now)));
	}

	public synchronized DSFilter findFilterByName(String name) {
		for (DSFilter filter : filters) {
			if (filter.name.equals(name)) {
				return filter;
			}
		}
		return null;
	}

	public synchronized DSFilter addFilterToGraph(DSFilterInfo info) {
		DSFilter filter = new DSFilter(info.name);
		filters.add(filter);
		return filter;
	}

	public synchronized void tearDown(DSFilter filter, boolean downstream) {
		filters.remove(filter);
	}

	public synchronized SampleAccess insertSampleAccessFilter(DSFilter upstream, DSFilter.DSPin output, DSFilter downstream, int flags) {
		return new SampleAccess(addFilterToGraph(DSFilterInfo.filterInfoForName("SampleAccess")));
	}

	public synchronized void setTimeValue(int ms) {
		time = ms;
		startedAt = System.currentTimeMillis();
	}

	public synchronized int getTime() {
		return (int) (playing ? time + System.currentTimeMillis() - startedAt : time);
	}

	public int getDuration() {
		return duration;
	}

	public int[] getAspectRatio() {
		return new int[] {16, 9};
	}

	public float getFrameRate() {
		return 25f;
	}

	public Dimension getMediaDimension() {
		return new Dimension(image.getWidth(), image.getHeight());
	}

	public BufferedImage getImage() {
		return image;
	}

	public synchronized void play() {
		if (!playing) {
			startedAt = System.currentTimeMillis();
			playing = true;
		}
	}

	public synchronized void pause() {
		time = getTime();
		playing = false;
	}

	public void stop() {
		pause();
	}

	/**
	 * The graph has no sound; the volume is taken and not used.
	 */
	public void setVolume(float volume) {
	}

	public void dispose() {
		stop();
		timer.cancel();
		if (source != null) {
			source.closeSource(true);
		}
	}

	/**
	 * What insertSampleAccessFilter gives back: the inserted filter.
	 */
	public static class SampleAccess {
		private final DSFilter filter;

		SampleAccess(DSFilter filter) {
			this.filter = filter;
		}

		public DSFilter getFilter() {
			return filter;
		}
	}
}

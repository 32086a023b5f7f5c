package xmltv;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;

/**
 * Strip under the EPG table: the selected EPG channel's programmes on a time axis from 30 minutes
 * before now to 90 minutes after it (as the OSD's EPG), shifted by the channel's tvg-shift, with
 * HH:mm marks every half hour and a now marker. The owner repaints it to move with the time.
 */
public class EPGTimeline extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final long BEFORE_NOW = 30 * 60 * 1000L;
	private static final long SPAN = 120 * 60 * 1000L;
	/** Height of the time scale at the top; the programmes fill the rest. */
	private static final int SCALE_HEIGHT = 13;

	private static final Color BG_COLOR = new Color(250, 250, 250);
	private static final Color SCALE_COLOR = new Color(110, 110, 110);
	private static final Color PROGRAMME_COLOR = new Color(220, 228, 240);
	private static final Color NOW_PROGRAMME_COLOR = new Color(180, 215, 250);
	private static final Color BORDER_COLOR = new Color(140, 150, 170);
	private static final Color NOW_COLOR = new Color(220, 0, 0);

	private ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
	private String channelId = null;
	private int tvgShift = 0;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Sets the EPG channels the shown channel is looked up in.
	 */
	public void setEPGData(ArrayList<EPGChannelInfo> alEPGChannelInfo) {
		this.alEPGChannelInfo = alEPGChannelInfo;
		repaint();
	}

	/**
	 * Shows the EPG channel with this id, its times shifted by tvgShift hours; null shows none.
	 */
	public void setChannel(String id, int tvgShift) {
		this.channelId = id;
		this.tvgShift = tvgShift;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(g2.getFont().deriveFont(10f));
		int width = getWidth();
		int height = getHeight();
		int textBase = (SCALE_HEIGHT + g2.getFontMetrics().getAscent()) / 2;
		g2.setColor(BG_COLOR);
		g2.fillRect(0, 0, width, height);

		long now = System.currentTimeMillis();
		long left = now - BEFORE_NOW;

		// half-hour marks
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(left);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		gc.add(Calendar.MINUTE, 30 - gc.get(Calendar.MINUTE) % 30);
		g2.setColor(SCALE_COLOR);
		while (gc.getTimeInMillis() < left + SPAN) {
			int x = toX(gc.getTimeInMillis(), left, width);
			g2.drawLine(x, SCALE_HEIGHT - 3, x, height);
			g2.drawString(timeFormat.format(gc.getTime()), x + 2, textBase);
			gc.add(Calendar.MINUTE, 30);
		}

		EPGChannelInfo epgChannelInfo = findChannel();
		if (epgChannelInfo != null && epgChannelInfo.alProgrammes != null) {
			long shift = tvgShift * 60 * 60 * 1000L;
			int textY = (height - SCALE_HEIGHT + g2.getFontMetrics().getAscent()) / 2 - 1;
			for (EPGProgramme epgProgramme : epgChannelInfo.alProgrammes) {
				if (epgProgramme.start == null || epgProgramme.stop == null) continue;
				long start = epgProgramme.start.getTimeInMillis() + shift;
				long stop = epgProgramme.stop.getTimeInMillis() + shift;
				if (stop <= left || start >= left + SPAN) continue;
				int x1 = Math.max(toX(start, left, width), -1);
				int x2 = Math.min(toX(stop, left, width), width);
				g2.setColor(start <= now && now < stop ? NOW_PROGRAMME_COLOR : PROGRAMME_COLOR);
				g2.fillRect(x1, SCALE_HEIGHT, x2 - x1, height - SCALE_HEIGHT - 1);
				g2.setColor(BORDER_COLOR);
				g2.drawRect(x1, SCALE_HEIGHT, x2 - x1, height - SCALE_HEIGHT - 1);
				if (epgProgramme.title != null) {
					Graphics2D gText = (Graphics2D) g2.create(x1 + 1, SCALE_HEIGHT, Math.max(x2 - x1 - 2, 0), height - SCALE_HEIGHT);
					gText.setColor(Color.BLACK);
					gText.drawString(epgProgramme.title, 2, textY);
					gText.dispose();
				}
			}
		}

		g2.setColor(NOW_COLOR);
		g2.fillRect(toX(now, left, width) - 1, 0, 2, height);
		g2.dispose();
	}

	private static int toX(long time, long left, int width) {
		return (int) ((time - left) * width / SPAN);
	}

	/**
	 * The first EPG channel with the selected id, or null.
	 */
	private EPGChannelInfo findChannel() {
		if (channelId == null || alEPGChannelInfo == null) return null;
		for (EPGChannelInfo epgChannelInfo : alEPGChannelInfo) {
			if (channelId.equals(epgChannelInfo.id)) return epgChannelInfo;
		}
		return null;
	}

}

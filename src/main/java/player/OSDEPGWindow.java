/*
 * Draws a programme-guide grid with one OSDEPGProgrammeItem row per channel, plus a vertical
 * marker for the current time. The shared field nowShift is a millisecond offset from the real
 * time; the title, every row and the marker all use it. A shift request goes to the selected row
 * first and is stored as pending. The next drawWindow then reads that row's resulting shift and
 * copies it to the window and to all rows. Item indexes reported by the base draw are also passed
 * to the channels window so both selections stay in step, and res[2] triggers the bracket actions
 * on the screen.
 */
package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Calendar;

import lanbeto.ChannelInfo;

import player.osdlib.OSDItem;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDEPGProgrammeItem;
import player.osdlib.items.OSDEPGTitleItem;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

public class OSDEPGWindow extends OSDWindow {
	/**
	 * Task codes for setNowShiftTask: TASK_NOW_ITEM resets the shift everywhere, and the other
	 * codes are forwarded to the selected row.
	 */
	public final static int TASK_NOW_ITEM = 0; 
	public final static int TASK_CURR_ITEM = 1;
	public final static int TASK_NEXT_ITEM = 2;
	public final static int TASK_PREV_ITEM = 3;
	private static Color EPG_WINDOW_BG_COLOR = null;
	private static Color EPG_TITLE_BG_COLOR = new Color(128,128,128,80);
	private static Color NOW_COLOR1 = new Color(0,200,220,240);
	private static Color NOW_COLOR2 = new Color(0,133,147,160);
	private static Color NOW_COLOR1_SHIFTED = new Color(0,220,200,240);
	private static Color NOW_COLOR2_SHIFTED = new Color(0,147,133,160);
	private static Color NOW_COLOR3_SHADOW = new Color(0,0,0,40);
	private static Color EPG_PROGRAMME_COLOR = Color.white;
	private static final double NOW_WIDTH1 = 0.0028d;
	private static final double NOW_WIDTH2 = 0.0042d;
	public final static int timeSteps = 30;
	public final static int leftOffset = 30;
	public final static int rightOffset = 90;
	private Rectangle2D.Double rect2dNow = new Rectangle2D.Double();
	/**
	 * nowShift is in milliseconds and is added to the clock when the marker is placed.
	 * nowShiftItemNum is the row whose shift is waiting to be spread, or -1 when none is pending.
	 */
	private int nowShift = 0;
	private int nowShiftItemNum = -1;
	private OSDChannelsWindow osdChannelsWindow = null;
	
	public OSDEPGWindow(OSDScreen osdScreen, OSDChannelsWindow osdChannelsWindow, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, EPG_WINDOW_BG_COLOR, null, null);
		setTitleMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
		setAutoScrollEnabled(false);
		setItemsMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
		
		OSDEPGTitleItem iEPGTitle = new OSDEPGTitleItem();
		iEPGTitle.bgColor = EPG_TITLE_BG_COLOR;
		setTitle(iEPGTitle);
		this.osdChannelsWindow = osdChannelsWindow;
	}
	
	public void setEPG (ArrayList<EPGChannelInfo> alEPG, ArrayList<ChannelInfo> alChannelInfo) {
		//create and set OSDEPGProgrammeItems
		OSDItem[] osdEPGItems = new OSDItem[alEPG.size()];
		for (int i=0; i<alEPG.size(); i++) {
			OSDEPGProgrammeItem iEPG = new OSDEPGProgrammeItem ();
			iEPG.nameColor = EPG_PROGRAMME_COLOR;
			iEPG.epgChannelInfo = alEPG.get(i);
			if (alChannelInfo != null  && (alChannelInfo.get(i) != null)) {
				iEPG.tvgShift = alChannelInfo.get(i).tvgShift;
			}
			osdEPGItems[i] = iEPG;
		}
		setItems(osdEPGItems);
	}
	
	public void setNowShiftTask (int nowShiftTask) {
		if (osdItems != null) {
			// A reset acts at once on every row and on the window's own shift, with nothing
			// deferred to the draw.
			if (nowShiftTask == TASK_NOW_ITEM) {
				for (int i=0; i<osdItems.length; i++) {
					((OSDEPGProgrammeItem)osdItems[i]).setNowShift(0);
				}
				this.nowShift = 0;
				return;
			}
			// With no selection the task is ignored. Otherwise only the selected row changes now,
			// and drawWindow later copies its resulting shift to all rows.
			if (getSelectedItemNum() >= 0) {
				nowShiftItemNum = getSelectedItemNum();
				((OSDEPGProgrammeItem)osdItems[nowShiftItemNum]).setNowShiftTask(nowShiftTask);
			}
		}
	}
	
	public boolean isNowShifted () {
		if (nowShift != 0) return true;
		return false;
	}
	
	/**
	 * Returns null when there are no items or no row is selected.
	 */
	public EPGProgramme getSelectedEPGProgramme () {
		if (osdItems != null) {
			int selNum = getSelectedItemNum();
			if (selNum >= 0) {
				return ((OSDEPGProgrammeItem)osdItems[selNum]).getSelectedEPGProgramme();
			}
			return null;
		}
		return null;
	}
	
	public void setShowTitleButtonsTimeout (int timeout) {
		// Does nothing unless the title is a buttoned list item.
		if (osdTitle != null && (osdTitle instanceof OSDButtonedListItem)) {
			((OSDButtonedListItem)osdTitle).setShowButtonsTimeout(timeout);
		}
	}
	
	public int[] drawWindow(VolatileImage viScreen) {
		// The title receives the shift before the base draw so its time labels match the rows.
		if (osdTitle != null) {
			((OSDEPGTitleItem)osdTitle).setNowShift(nowShift);
		}
		int[] res = super.drawWindow(viScreen);
		Graphics2D g = viScreen.createGraphics();
		if (OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		// When the window is faded (alpha below 1), the marker is painted with the same
		// transparency.
		if (alpha < 1f) {
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g.setComposite(ac);
		}
		
		// leftTime is always 30 minutes before the shifted now, and the grid spans 2 hours. So x =
		// left + 1800000*width/7200000 = left + width/4: the marker stays a quarter of the way
		// across. For example, a width of 0.8 puts it at left + 0.2.
		long now = Calendar.getInstance().getTimeInMillis();
		now += nowShift;
		long leftTime = now - 1800000L;//1000*60*30;
		double x = windowLeftPos + (now-leftTime)*windowWidth/7200000d;//1000*60*60*2;
		
		// Offsets and line widths scale with the screen height so the marker keeps its look at any
		// resolution.
		double xShiftS = 0.003d * viScreen.getHeight();
		double width1 = NOW_WIDTH1 * viScreen.getHeight();
		double width2 = NOW_WIDTH2 * viScreen.getHeight();
		
		// The first pass paints a translucent shadow strip, starting xShiftS left of x and running
		// from below the title to the window bottom.
		rect2dNow.setRect(x*viScreen.getWidth()-xShiftS, (windowTopPos+OSDScreen.TITLE_HEIGHT)*viScreen.getHeight(), width2/2d+width1, (windowHeight-OSDScreen.TITLE_HEIGHT)*viScreen.getHeight());
		g.setColor(NOW_COLOR3_SHADOW);
		g.fill(rect2dNow);
		
		// The second pass paints a wider band (width2) centred on the shadow's left edge; its
		// colour changes while the time is shifted.
		rect2dNow.setRect(rect2dNow.x-width2/2.0d, rect2dNow.y, width2, rect2dNow.height);
		g.setColor((nowShift==0) ? NOW_COLOR2 : NOW_COLOR2_SHIFTED);
		g.fill(rect2dNow);

		// The third pass paints the narrow core line (width1) centred on x - xShiftS, drawn last
		// so it sits on top.
		rect2dNow.setRect(x*viScreen.getWidth() - width1/2.0d - xShiftS, rect2dNow.y, width1, rect2dNow.height);
		g.setColor((nowShift==0) ? NOW_COLOR1 : NOW_COLOR1_SHIFTED);
		g.fill(rect2dNow);
		
		g.dispose();
	
		// A pending shift from setNowShiftTask is spread only after this frame is drawn, so all
		// rows show it from the next frame.
		if (nowShiftItemNum>=0) {
			setNowShiftToAllItems (nowShiftItemNum);
			nowShiftItemNum = -1;
		}
		
		if (res != null) {
			if (res[0] != -1 || res[1] != -1) {
				// res[0] is preferred over res[1]. The shift of that row is copied to all rows,
				// and the channels window selects the same index.
				int mouseSelectedItemNum = (res[0] != -1) ? res[0] : res[1];
				setNowShiftToAllItems (mouseSelectedItemNum);
				osdChannelsWindow.setSelectedItemNum (mouseSelectedItemNum);
			}
			// The test for values above 200 must come first: above 200 closes the bracket, 101 to
			// 200 opens it, and 100 or less does nothing.
			if (res[2] > 200) {
				osdScreen.closeBracketSelected();
			} else if (res[2] > 100) {
				osdScreen.openBracketSelected();
			}
		}
		
		return res;
	}
	
	private void setNowShiftToAllItems (int fromItemNum) {
		// The given row's shift becomes the window's shift and is then copied to every row,
		// including that row itself.
		nowShift = ((OSDEPGProgrammeItem)osdItems[fromItemNum]).getNowShift();
		for (int i=0; i<osdItems.length; i++) {
			((OSDEPGProgrammeItem)osdItems[i]).setNowShift(nowShift);
		}
	}
	
}

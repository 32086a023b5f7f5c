package player.osdlib.items;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Calendar;

import player.osdlib.OSDItem;

import player.osdlib.OSDText;
import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

/**
 * OSD item for drawing EPG programme items
 * 
 */
public class OSDEPGProgrammeItem extends OSDItem {

	/**
	 * OSD list items for EPG programme items.
	 */
	private OSDListItem[] osdProgrammes = null;
	/**
	 * Internal array list of current EPG channel programmes
	 */
	private ArrayList<EPGProgramme> alProgrammes = null;
	/**
	 * Rectungle for calculation screen position of drawn EPG item
	 */
	private Rectangle2D.Double rect2dItem = new Rectangle2D.Double();
	/**
	 * Rectungle for calculation screen position of drawn EPG item
	 */
	private Rectangle2D.Double rect2dItemScreen = new Rectangle2D.Double();
	/**
	 * EPG now shift value in milliseconds
	 */
	private int nowShift = 0;
	/**
	 * EPG now shift task variable (none, find next epg programme, find previous
	 * epg programme)
	 */
	private int nowShiftTask = 1;

	// ********************************************************************************************

	/**
	 * Initializes a newly created <code>OSDEPGProgrammeItem</code> object so
	 * that it is empty.
	 */
	public OSDEPGProgrammeItem() {
		super();
	}

	/**
	 * Initializes a newly created <code>OSDEPGProgrammeItem</code> object with
	 * its left top position and width/hight coordinates settings. These
	 * coordinates are relative to screen size.
	 * 
	 */
	public OSDEPGProgrammeItem(double itemLeftPos, double itemTopPos, double itemWidth, double itemHeight) {
		super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
	}

	/**
	 * Text color of EPG programme names
	 */
	public Color nameColor = null;
	/**
	 * EPG channel used by EPG item for drawing
	 */
	public EPGChannelInfo epgChannelInfo = null;
	/**
	 * EPG time shift in hours
	 */
	public int tvgShift = 0;
	// ********************************************************************************************
	/**
	 * Background color for EPG items
	 */
	private static Color EPG_PROGRAMME_BG_COLOR = new Color(192, 192, 192, 80);
	/**
	 * Selected background color for EPG items
	 */
	private static Color EPG_PROGRAMME_SELECTED_BG_COLOR = new Color(0, 200, 220, 200);
	/**
	 * Selected background color for EPG items when now is shifted
	 */
	private static Color EPG_PROGRAMME_SHIFTED_SELECTED_BG_COLOR = new Color(0, 220, 200, 200);

	/**
	 * @see OSDItem#initItem()
	 */
	@Override
	public void initItem() {
		// Without a channel or programmes, osdProgrammes becomes null, so drawItem draws nothing
		// and returns 0.
		if (this.epgChannelInfo == null || this.epgChannelInfo.alProgrammes == null
				|| this.epgChannelInfo.alProgrammes.size() == 0) {
			this.osdProgrammes = null;
			return;
		}

		// The list is shared with the channel. osdProgrammes[i] always belongs to
		// alProgrammes.get(i), so both must keep the same order and size.
		this.alProgrammes = this.epgChannelInfo.alProgrammes;
		this.osdProgrammes = new OSDListItem[this.alProgrammes.size()];

		for (int i = 0; i < this.alProgrammes.size(); i++) {
			this.osdProgrammes[i] = new OSDListItem();
			// A null title becomes "" so OSDListItem.initItem still builds its text. The text is
			// only built if nameColor is set too.
			this.osdProgrammes[i].name = this.alProgrammes.get(i).title == null ? "" : this.alProgrammes.get(i).title;
			this.osdProgrammes[i].nameColor = this.nameColor;
			this.osdProgrammes[i].nameAlignment = OSDText.CENTER_ALIGNMENT;
			this.osdProgrammes[i].bgColor = EPG_PROGRAMME_BG_COLOR;
			this.osdProgrammes[i].initItem();
		}
	}

	/**
	 * @see OSDItem#releaseItem()
	 */
	@Override
	public void releaseItem() {
		super.releaseItem();

		if (this.osdProgrammes != null) {
			for (OSDListItem osdProgramme : this.osdProgrammes) {
				osdProgramme.releaseItem();
			}
		}
	}

	/**
	 * Set EPG now shift task variable (none, find next epg programme, find
	 * previous epg programme)
	 */
	public void setNowShiftTask(int nowShiftTask) {
		// The draw loop treats 1 as none, 2 as jump to the next programme and 3 as jump to the
		// previous one. A request lasts for one drawItem call only.
		this.nowShiftTask = nowShiftTask;
	}

	/**
	 * Set EPG now shift value in milliseconds
	 */
	public void setNowShift(int nowShift) {
		this.nowShift = nowShift;
	}

	/**
	 * Returns EPG now shift value in milliseconds
	 */
	public int getNowShift() {
		return this.nowShift;
	}

	/**
	 * Selected programme
	 */
	private EPGProgramme selectedEPGProgramme = null;

	/**
	 * Returns the programme that spanned the now marker in the last drawItem call, or null if
	 * there was none.
	 */
	public EPGProgramme getSelectedEPGProgramme() {
		return this.selectedEPGProgramme;
	}

	/**
	 * @see OSDItem#drawItem(VolatileImage, Rectangle2D)
	 */
	@Override
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		this.selectedEPGProgramme = null;
		if (this.osdProgrammes == null)
			return 0;

		int res = 0;
		int programmeRes = 0;
		// The timeline covers 2 hours and starts 30 minutes before the shifted now. So nowX sits a
		// quarter into the item, e.g. left + 0.2 for itemWidth 0.8.
		long now = Calendar.getInstance().getTimeInMillis();
		now += this.nowShift;
		long leftTime = now - 30 * 60 * 1000;
		long rightTime = leftTime + 120 * 60 * 1000;
		double nowX = this.itemLeftPos + (now - leftTime) * this.itemWidth / (120 * 60 * 1000.0);

		long prevStartTime = 0, prevNow = 0;
		boolean findNextItem = false;
		int mouseNowShift = 0;
		for (int i = 0; i < this.osdProgrammes.length; i++) {
			// Programmes without a start or stop time are neither drawn nor counted as previous.
			if (this.alProgrammes.get(i).start == null || this.alProgrammes.get(i).stop == null)
				continue;

			// The shift is computed in int milliseconds, e.g. tvgShift 2 gives 7,200,000. It stays
			// within int range only up to about 596 hours.
			long startTime = this.alProgrammes.get(i).start.getTimeInMillis()
					+ this.tvgShift * 60 * 60 * 1000;
			// After a "next" request, the first later programme with valid times moves nowShift so
			// that now lands on its start. This takes effect on the next draw.
			if (findNextItem && prevNow > 0) {
				// select next epg programme
				nowShift += startTime - prevNow;
				findNextItem = false;
			}
			long stopTime = this.alProgrammes.get(i).stop.getTimeInMillis() + this.tvgShift * 60 * 60 * 1000;
			// A programme that ended before the window is not drawn. Its start is still kept as
			// the candidate for a "previous" jump.
			if (startTime < leftTime && stopTime < leftTime) {
				prevStartTime = startTime;
				continue;
			} else if (startTime > rightTime && stopTime > rightTime) {
				continue;
			}
			// The rectangle uses relative coordinates. For example, with itemWidth 0.8, a 30
			// minute programme starting 60 minutes after leftTime gets x = left + 0.4 and width
			// 0.2.
			this.rect2dItem.setRect(this.itemLeftPos + (startTime - leftTime) * this.itemWidth / (120 * 60 * 1000.0),
					this.itemTopPos - this.verticalScrollOffset, (stopTime - startTime) * this.itemWidth
							/ (120 * 60 * 1000.0), this.itemHeight);

			this.rect2dItemScreen.setRect(this.rect2dItem.x * viScreen.getWidth(), this.rect2dItem.y
					* viScreen.getHeight(), this.rect2dItem.width * viScreen.getWidth(), this.rect2dItem.height
					* viScreen.getHeight());
			// All programmes share one row. If this one lies fully above or below the clip, so do
			// the rest, so the whole item is released and the loop stops.
			if (clipRect.getY() > this.rect2dItemScreen.y + this.rect2dItemScreen.height
					|| clipRect.getY() + clipRect.getHeight() < this.rect2dItemScreen.y) {
				this.releaseItem();
				break;
			}
			if (clipRect.intersects(this.rect2dItemScreen)) {
				this.osdProgrammes[i].setItemMargins(this.getItemMargins());
				this.osdProgrammes[i].setItemBounds(this.rect2dItem.x, this.rect2dItem.y, this.rect2dItem.width,
						this.rect2dItem.height);
				// Only a selected row highlights a programme, and only the one spanning nowX. A
				// shifted now uses a different background.
				if (this.itemSelected && this.rect2dItem.x <= nowX && this.rect2dItem.x + this.rect2dItem.width >= nowX) {
					this.osdProgrammes[i].setItemSelected(true);
					this.osdProgrammes[i]
							.setBackgroundColor(this.nowShift == 0 ? EPG_PROGRAMME_SELECTED_BG_COLOR
									: EPG_PROGRAMME_SHIFTED_SELECTED_BG_COLOR);
					this.selectedEPGProgramme = this.alProgrammes.get(i);
					// prevStartTime still holds the previous programme's start here. With no
					// previous programme it stays 0, and no jump happens.
					if (this.nowShiftTask == 3 && prevStartTime > 0) {
						this.nowShift += prevStartTime - now;
						this.nowShiftTask = 1;
					} else if(this.nowShiftTask == 2) {
						// select next epg programme
						findNextItem = true;
						this.nowShiftTask = 1;
						prevNow = now;
					}
				} else {
					this.osdProgrammes[i].setItemSelected(false);
					this.osdProgrammes[i].setBackgroundColor(EPG_PROGRAMME_BG_COLOR);
				}
				// Programmes cut by the clip are trimmed to the item's own left edge, right edge,
				// or both.
				if (this.rect2dItemScreen.x < clipRect.getX()
						&& this.rect2dItemScreen.x + this.rect2dItemScreen.width < clipRect.getX()
								+ clipRect.getWidth()) {
					this.osdProgrammes[i].setItemBounds(this.itemLeftPos, this.rect2dItem.y, this.rect2dItem.width
							- (this.itemLeftPos - this.rect2dItem.x), this.rect2dItem.height);
				} else if (this.rect2dItemScreen.x + this.rect2dItemScreen.width > clipRect.getX()
						+ clipRect.getWidth() && this.rect2dItemScreen.x > clipRect.getX()) {
					this.osdProgrammes[i].setItemBounds(this.rect2dItem.x, this.rect2dItem.y, this.itemLeftPos
							+ this.itemWidth - this.rect2dItem.x, this.rect2dItem.height);
				} else if (this.rect2dItemScreen.x < clipRect.getX()
						&& this.rect2dItemScreen.x + this.rect2dItemScreen.width > clipRect.getX()
								+ clipRect.getWidth()) {
					this.osdProgrammes[i].setItemBounds(this.itemLeftPos, this.rect2dItem.y, this.itemWidth,
							this.rect2dItem.height);
				}
				programmeRes = this.osdProgrammes[i].drawItem(viScreen, clipRect);

				// A positive child result moves now to this programme's start, measured from the
				// real clock. The cast limits the shift to about ±24.8 days. A shift of exactly 0
				// is ignored.
				if (programmeRes > 0) {
					res = programmeRes;
					mouseNowShift = -(int) (Calendar.getInstance().getTimeInMillis() - startTime);
				}
				prevStartTime = startTime;
			} else {
				this.osdProgrammes[i].releaseItem();
			}
		}

		// Any pending task is cleared. A mouse shift overrides the shifts made during the loop.
		this.nowShiftTask = 1;
		if (mouseNowShift != 0)
			this.nowShift = mouseNowShift;
		return res;
	}
}

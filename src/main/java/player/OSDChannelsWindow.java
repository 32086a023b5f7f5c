package player;

import java.awt.Color;
import java.awt.image.VolatileImage;
import java.util.ArrayList;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import player.osdlib.OSDItem;
import player.osdlib.OSDListWindow;
import player.osdlib.OSDText;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDListItem;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

/**
 * Channel list of IPTV mode: the channels of one group at a time, the group title with arrow
 * buttons for the previous and next group, and an EPG grid beside the list (one row per channel,
 * level with the channel rows) shown while the EPG is selected.
 */
public class OSDChannelsWindow extends OSDListWindow {
	private static Color CHANNELS_WINDOW_TITLE_COLOR = Color.white;
	private static Color CHANNELS_WINDOW_TITLE_BG_COLOR = new Color(128,128,128,80);
	private static Color CHANNELS_WINDOW_ITEM_COLOR = Color.white;

	/**
	 * All shown channels and EPG channels as handed in; the EPG list is not index-aligned with
	 * the channels, it is matched by tvgId.
	 */
	private ArrayList<ChannelInfo> alChannels = new ArrayList<ChannelInfo>();
	private ArrayList<EPGChannelInfo> alEPG = null;
	/**
	 * Group titles in the order of their first channel; a null title is a group of its own.
	 */
	private ArrayList<String> alGroups = new ArrayList<String>();
	private int groupNum = -1;
	/**
	 * Channels of the shown group, in the order of the items.
	 */
	private ArrayList<ChannelInfo> alGroupChannels = new ArrayList<ChannelInfo>();

	private OSDEPGWindow osdEPGWindow = null;
	private OSDButtonedListItem iTitle = null;
	private boolean epgSelected = false;
	/**
	 * Set when the channel given to setSelectedChannel is not in the list; getSelectedChannel
	 * then returns null until the selection is moved or the window is shown again.
	 */
	private boolean selectedChannelNotListed = false;

	/**
	 * @see OSDListWindow#OSDListWindow
	 */
	public OSDChannelsWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight);

		// The EPG grid takes the rest of the screen width to the right of the list.
		osdEPGWindow = new OSDEPGWindow(osdScreen, this, windowLeftPos + windowWidth, windowTopPos, 1.0 - windowLeftPos - windowWidth, windowHeight);

		iTitle = new OSDButtonedListItem();
		iTitle.nameColor = CHANNELS_WINDOW_TITLE_COLOR;
		iTitle.bgColor = CHANNELS_WINDOW_TITLE_BG_COLOR;
		iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
		iTitle.setNameScrollable(true, 4000, 2000);
	}

	/**
	 * Sets the bounds of this window and of the EPG grid beside it.
	 * @see OSDListWindow#setBounds
	 */
	@Override
	public boolean setBounds(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		boolean changed = super.setBounds(windowLeftPos, windowTopPos, windowWidth, windowHeight);
		osdEPGWindow.setBounds(windowLeftPos + windowWidth, windowTopPos, 1.0 - windowLeftPos - windowWidth, windowHeight);
		return changed;
	}

	/**
	 * Hiding resets the EPG: the grid is closed and its time shift goes back to now.
	 * @see OSDListWindow#setShowWindow
	 */
	@Override
	public void setShowWindow(int hideTimeout) {
		setShowWindow(hideTimeout, true);
	}

	/**
	 * @param hideTimeout see OSDListWindow.setShowWindow
	 * @param resetEPG FALSE keeps the EPG grid and its time shift when the window is hidden, so
	 *            they are the same when it is shown again (used around the EPG info window)
	 */
	public void setShowWindow(int hideTimeout, boolean resetEPG) {
		if (hideTimeout == -1 && resetEPG) {
			setEPGSelected(false);
			osdEPGWindow.setNowShiftTask(OSDEPGWindow.TASK_NOW_ITEM);
		}
		if (hideTimeout != -1 && !isNeedToShow()) {
			selectedChannelNotListed = false;
		}
		super.setShowWindow(hideTimeout);
	}

	/**
	 * Sets the channels and the EPG to show. The shown group and the selected channel are kept
	 * when they are still in the list.
	 */
	public void setShowChannelsAndEPG(ArrayList<ChannelInfo> alShowChannels, ArrayList<EPGChannelInfo> alShowEPG) {
		String group = (groupNum >= 0 && groupNum < alGroups.size()) ? alGroups.get(groupNum) : null;
		ChannelInfo selChannel = getSelectedChannel();

		alChannels = (alShowChannels != null) ? alShowChannels : new ArrayList<ChannelInfo>();
		alEPG = alShowEPG;
		alGroups = new ArrayList<String>();
		for (ChannelInfo channelInfo : alChannels) {
			if (!alGroups.contains(channelInfo.groupTitle)) {
				alGroups.add(channelInfo.groupTitle);
			}
		}
		// The extra title button toggles the EPG grid; it is offered only when there is EPG.
		iTitle.setAdditionalButtonMode((alEPG != null && alEPG.size() > 0) ? 2 : 0);

		int newGroupNum = alGroups.indexOf(group);
		showGroup(newGroupNum >= 0 ? newGroupNum : 0);
		selectChannel(selChannel);
	}

	/**
	 * Shows the group with the given number: its title, its channels and their EPG rows. The
	 * first channel is selected.
	 */
	private void showGroup(int groupNum) {
		this.groupNum = (alGroups.size() > 0) ? groupNum : -1;
		selectedChannelNotListed = false;
		alGroupChannels = new ArrayList<ChannelInfo>();
		ArrayList<EPGChannelInfo> alGroupEPG = new ArrayList<EPGChannelInfo>();
		String group = (this.groupNum >= 0) ? alGroups.get(this.groupNum) : null;
		for (ChannelInfo channelInfo : alChannels) {
			if (group == null ? channelInfo.groupTitle == null : group.equals(channelInfo.groupTitle)) {
				alGroupChannels.add(channelInfo);
				alGroupEPG.add(findEPGChannel(channelInfo));
			}
		}

		iTitle.name = (group != null) ? group : LanbeTo.getMessage("osd.channelsWindow.channels");
		setTitle(iTitle);

		OSDItem[] items = new OSDItem[alGroupChannels.size()];
		for (int i = 0; i < items.length; i++) {
			ChannelInfo channelInfo = alGroupChannels.get(i);
			OSDListItem item = new OSDListItem();
			item.name = (channelInfo.xbmcName != null) ? channelInfo.xbmcName : channelInfo.name;
			item.nameColor = CHANNELS_WINDOW_ITEM_COLOR;
			item.nameAlignment = OSDText.LEFT_ALIGNMENT;
			item.icon = channelInfo.biLogo;
			// Channels without a logo keep the logo's room, so all names start at the same place.
			item.drawEmptyIcon = true;
			items[i] = item;
		}
		setItems(items);

		osdEPGWindow.setEPG(alGroupEPG, alGroupChannels);
		osdEPGWindow.setSelectedItemNum(getSelectedItemNum());
	}

	/**
	 * @return the first EPG channel whose id is the channel's tvgId, or null
	 */
	private EPGChannelInfo findEPGChannel(ChannelInfo channelInfo) {
		if (alEPG == null || channelInfo.tvgId == null) {
			return null;
		}
		for (EPGChannelInfo epgChannelInfo : alEPG) {
			if (channelInfo.tvgId.equals(epgChannelInfo.id)) {
				return epgChannelInfo;
			}
		}
		return null;
	}

	/**
	 * Shows the next group, after the last one the first.
	 */
	public void selectNextGroup() {
		if (alGroups.size() > 0) {
			showGroup((groupNum + 1) % alGroups.size());
		}
	}

	/**
	 * Shows the previous group, before the first one the last.
	 */
	public void selectPreviousGroup() {
		if (alGroups.size() > 0) {
			showGroup(groupNum <= 0 ? alGroups.size() - 1 : groupNum - 1);
		}
	}

	/**
	 * @return the selected channel (an object of the shown list), or null
	 */
	public ChannelInfo getSelectedChannel() {
		int selNum = getSelectedItemNum();
		if (selectedChannelNotListed || selNum < 0 || selNum >= alGroupChannels.size()) {
			return null;
		}
		return alGroupChannels.get(selNum);
	}

	/**
	 * Selects the listed channel equal to the given one (by value), showing its group. When it is
	 * not listed, getSelectedChannel returns null until the selection moves or the window is
	 * shown again.
	 */
	public void setSelectedChannel(ChannelInfo channelInfo) {
		if (!selectChannel(channelInfo)) {
			selectedChannelNotListed = true;
		}
	}

	/**
	 * Selects the listed channel equal to the given one, first in the shown group, else in the
	 * group it belongs to.
	 * @return FALSE when the channel is not listed
	 */
	private boolean selectChannel(ChannelInfo channelInfo) {
		int num = (channelInfo != null) ? alGroupChannels.indexOf(channelInfo) : -1;
		if (num < 0 && channelInfo != null) {
			int allNum = alChannels.indexOf(channelInfo);
			if (allNum >= 0) {
				showGroup(alGroups.indexOf(alChannels.get(allNum).groupTitle));
				num = alGroupChannels.indexOf(channelInfo);
			}
		}
		if (num >= 0) {
			setSelectedItemNum(num);
		}
		return num >= 0;
	}

	/**
	 * Keeps the EPG rows selected with the channel rows.
	 * @see OSDListWindow#setSelectedItemNum
	 */
	@Override
	public void setSelectedItemNum(int selectedItem) {
		super.setSelectedItemNum(selectedItem);
		selectedChannelNotListed = false;
		if (osdEPGWindow != null) {
			osdEPGWindow.setSelectedItemNum(getSelectedItemNum());
		}
	}

	public boolean isEPGSelected() {
		return epgSelected;
	}

	public void setEPGSelected(boolean epgSelected) {
		this.epgSelected = epgSelected;
		iTitle.setAdditionalSelected(epgSelected);
	}

	public void cycleEPGSelected() {
		setEPGSelected(!epgSelected);
	}

	/**
	 * @return the programme under the now marker in the selected EPG row, or null
	 */
	public EPGProgramme getSelectedEPGProgramme() {
		return osdEPGWindow.getSelectedEPGProgramme();
	}

	/**
	 * @param nowShiftTask OSDEPGWindow.TASK_NOW_ITEM, TASK_NEXT_ITEM or TASK_PREV_ITEM
	 */
	public void setEPGNowShiftTask(int nowShiftTask) {
		osdEPGWindow.setNowShiftTask(nowShiftTask);
	}

	/**
	 * @see OSDButtonedListItem#setShowButtonsTimeout
	 */
	public void setShowTitleButtonsTimeout(int timeout) {
		iTitle.setShowButtonsTimeout(timeout);
	}

	/**
	 * @see OSDEPGWindow#setShowTitleButtonsTimeout
	 */
	public void setShowEPGTitleButtonsTimeout(int timeout) {
		osdEPGWindow.setShowTitleButtonsTimeout(timeout);
	}

	/**
	 * @see OSDListWindow#release
	 */
	@Override
	public void release() {
		super.release();
		osdEPGWindow.release();
	}

	/**
	 * Draws the list and, while the EPG is selected, the EPG grid scrolled and faded with it.
	 * @see OSDListWindow#drawWindow
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		if (res != null) {
			// The title's extra button switches the EPG grid on and off.
			if (res[2] > 300) {
				epgSelected = iTitle.isAdditionalSelected();
			}
			if (epgSelected) {
				osdEPGWindow.setVerticalScrollOffset(getVerticalScrollOffset());
				osdEPGWindow.setAlpha(alpha);
				int[] epgRes = osdEPGWindow.drawWindow(viScreen);
				// As in the list, a click in the grid is used up here.
				if (epgRes != null && epgRes[3] > 0) {
					MouseState.leftClicked = 0;
				}
			}
		}
		return res;
	}
}

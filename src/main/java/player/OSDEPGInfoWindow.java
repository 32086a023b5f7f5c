/*
 * Shows the details of one EPG programme: its title, channel, start and stop times, category and
 * description. The row items are built on the first setEPGProgramme call and reused afterwards, so
 * each later call only overwrites their texts and hands the same five rows back to the window.
 * Layout is manual: resetItemsBounds stacks the rows under the title and gives the last row a
 * taller box. drawWindow passes control back to the screen, which swaps this window for the
 * channels window, when the base draw reports a positive fourth result entry.
 */
package player;

import java.awt.Color;
import java.awt.image.VolatileImage;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDMultiLineItem;
import player.osdlib.items.OSDSpinnerItem;

import xmltv.EPGProgramme;

public class OSDEPGInfoWindow extends OSDWindow {
	private static Color TITLE_COLOR = Color.white;
	private static Color TITLE_BG_COLOR = new Color(128,128,128,80);
	private static Color ITEM_NAME_COLOR = Color.white;
	private static Color ITEM_VALUE_COLOR = Color.white;
	private static Color EPG_INFO_WINDOW_BG_COLOR = new Color(32,32,32,160);
	/**
	 * Three standard item heights; resetItemsBounds gives this height to the last row, and the
	 * description line height is derived from it.
	 */
	public static double DESCRIPTION_HEIGHT = OSDScreen.ITEM_HEIGHT*3;

	private OSDListItem iTitle = null;
	private OSDSpinnerItem iStart = null;
	private OSDSpinnerItem iStop = null;
	private OSDSpinnerItem iChannel = null;
	private OSDSpinnerItem iCategory = null;
	private OSDMultiLineItem iDescription = null;
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	public OSDEPGInfoWindow (OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, EPG_INFO_WINDOW_BG_COLOR, null, null);
		// Automatic bounds are off because the rows are not all the same height, so
		// resetItemsBounds does the layout instead.
		setAutoItemsBoundsCalculate(false);
		setShadowEnabled(true);
		setAppearingEnabled(true);
		setShowWindow(-1);
	}

	public void setEPGProgramme (EPGProgramme epgProgramme, ChannelInfo channelInfo) {

		// Each item is created once with its fixed styling; later calls reuse it and change only
		// its name and values.
		if (iTitle == null) {
			iTitle = new OSDListItem();
			iTitle.bgColor = TITLE_BG_COLOR;
			iTitle.nameColor = TITLE_COLOR;
			iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
			iTitle.setNameScrollable(true, 4000, 2000);
		}
		iTitle.name = epgProgramme.title;
		setTitle(iTitle);
		if (iChannel == null) {
			iChannel = new OSDSpinnerItem();
			iChannel.nameColor = ITEM_NAME_COLOR;
			iChannel.valuesColor = ITEM_VALUE_COLOR;
			iChannel.setNameHorizontalWeight(0.4d);
			iChannel.setValuesScrollable(true, 4000, 2000);
		}
		iChannel.name = LanbeTo.getMessage("osd.epgInfoWindow.channel");
		// The channel's xbmcName is shown when set; otherwise its plain name is shown.
		iChannel.values = new String[]{(channelInfo.xbmcName == null) ? channelInfo.name : channelInfo.xbmcName};

		if (iStart == null) {
			iStart = new OSDSpinnerItem();
			iStart.nameColor = ITEM_NAME_COLOR;
			iStart.valuesColor = ITEM_VALUE_COLOR;
			iStart.setNameHorizontalWeight(0.4d);
			iStart.setValuesScrollable(true, 4000, 2000);
		}
		iStart.name = LanbeTo.getMessage("osd.epgInfoWindow.start");
		// The start time is moved by the channel's tvgShift in whole hours, so 20:00 with tvgShift
		// 2 shows as 22:00. A null start shows an empty string.
		GregorianCalendar gcStart = null;
		if (epgProgramme.start != null) {
			gcStart = (GregorianCalendar)GregorianCalendar.getInstance();
			gcStart.setTime(epgProgramme.start.getTime());
			gcStart.add(GregorianCalendar.HOUR_OF_DAY, channelInfo.tvgShift);
		}
		iStart.values = new String[]{(gcStart == null) ? "" : dateFormatter.format(gcStart.getTime())};

		if (iStop == null) {
			iStop = new OSDSpinnerItem();
			iStop.nameColor = ITEM_NAME_COLOR;
			iStop.valuesColor = ITEM_VALUE_COLOR;
			iStop.setNameHorizontalWeight(0.4d);
			iStop.setValuesScrollable(true, 4000, 2000);
		}
		iStop.name = LanbeTo.getMessage("osd.epgInfoWindow.stop");
		GregorianCalendar gcStop = null;
		// The stop time gets the same tvgShift correction and empty-string fallback as the start
		// time.
		if (epgProgramme.stop != null) {
			gcStop = (GregorianCalendar)GregorianCalendar.getInstance();
			gcStop.setTime(epgProgramme.stop.getTime());
			gcStop.add(GregorianCalendar.HOUR_OF_DAY, channelInfo.tvgShift);
		}
		iStop.values = new String[] {(gcStop == null) ? "" : dateFormatter.format(gcStop.getTime())};
		
		if (iCategory == null) {
			iCategory = new OSDSpinnerItem();
			iCategory.nameColor = ITEM_NAME_COLOR;
			iCategory.valuesColor = ITEM_VALUE_COLOR;
			iCategory.setNameHorizontalWeight(0.4d);
			iCategory.setValuesScrollable(true, 4000, 2000);
		}
		iCategory.name = LanbeTo.getMessage("osd.epgInfoWindow.category");
		// A null category is shown as an empty string rather than passed on.
		iCategory.values = new String[]{(epgProgramme.category == null) ? "" : epgProgramme.category};

		if (iDescription == null) {
			iDescription = new OSDMultiLineItem();
			iDescription.textColor = ITEM_VALUE_COLOR;
			// Four text lines share the description box, minus its top and bottom margins (indices
			// 0 and 2) and 0.02 of padding, so lineHeight = (DESCRIPTION_HEIGHT - top - bottom -
			// 0.02) / 4.
			iDescription.lineHeight = (DESCRIPTION_HEIGHT-(iDescription.getItemMargins()[0]+iDescription.getItemMargins()[2]+0.02))/4d;
		}
		iDescription.text = epgProgramme.description;
		// The order matters: resetItemsBounds gives DESCRIPTION_HEIGHT to the last entry, so the
		// description must stay at the end.
		OSDItem[] iEPGInfo = new OSDItem[5];
		iEPGInfo[0] = iChannel;
		iEPGInfo[1] = iStart;
		iEPGInfo[2] = iStop;
		iEPGInfo[3] = iCategory;
		iEPGInfo[4] = iDescription;
		setItems(iEPGInfo);
	}

	/**
	 * Row i starts at windowTopPos + titleHeight + i*itemHeight. For example, row 4 (the
	 * description) starts four item heights below the title and is DESCRIPTION_HEIGHT tall, while
	 * every other row is itemHeight tall.
	 */
	public void resetItemsBounds () {
		if (osdItems != null) {
			for (int i=0; i<osdItems.length; i++) {
				osdItems[i].setItemBounds(
						windowLeftPos,
						windowTopPos+titleHeight+i*itemHeight,
						windowWidth,
						(i == osdItems.length-1) ? DESCRIPTION_HEIGHT : itemHeight
						);
			}
		}
	}

	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		// A null result, or a fourth entry of zero or less, leaves this window open.
		if (res != null && res[3]>0) {
			osdScreen.closeEPGInfoWindowAndShowChannelsWindow();
		}
		return res;
	}
	
}

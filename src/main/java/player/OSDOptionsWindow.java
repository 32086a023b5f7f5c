package player;

import java.awt.Color;

import lanbeto.LanbeTo;

import player.osdlib.OSDItem;
import player.osdlib.OSDListWindow;
import player.osdlib.OSDText;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDSpinnerItem;

/**
 * Playback options window: a title over the option rows (OSDSpinnerItem) that OSDScreen builds.
 * Enter, a double click or a shortcut key moves the selected row to its next value.
 */
public class OSDOptionsWindow extends OSDListWindow {
	private static Color OPTIONS_WINDOW_TITLE_COLOR = Color.white;
	private static Color OPTIONS_WINDOW_TITLE_BG_COLOR = new Color(128,128,128,80);

	/**
	 * @see OSDListWindow#OSDListWindow
	 */
	public OSDOptionsWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight);

		OSDListItem iTitle = new OSDListItem();
		iTitle.name = LanbeTo.getMessage("menuItem.playbackOptions");
		iTitle.nameColor = OPTIONS_WINDOW_TITLE_COLOR;
		iTitle.bgColor = OPTIONS_WINDOW_TITLE_BG_COLOR;
		iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
		setTitle(iTitle);
	}

	/**
	 * Moves the selected option to its next value, after the last one the first.
	 */
	public void selectNextValue() {
		OSDItem selItem = getSelectedItem();
		if (selItem instanceof OSDSpinnerItem) {
			OSDSpinnerItem optionItem = (OSDSpinnerItem) selItem;
			if (optionItem.values != null && optionItem.values.length > 0) {
				optionItem.selectedValueIdx = (optionItem.selectedValueIdx + 1) % optionItem.values.length;
			}
		}
	}
}

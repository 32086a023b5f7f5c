package player.osdlib;

import java.awt.Color;
import java.awt.image.VolatileImage;

import player.MouseState;
import player.OSDScreen;

/**
 * Plain list window: a title over a list of items with the selection colours of the player's
 * lists. A click selects an item, a double click chooses it as the Enter key does, and the title's
 * arrow buttons act as the left and right keys.
 */
public class OSDListWindow extends OSDWindow {
	private static Color LIST_WINDOW_SELECTED_BG_COLOR = new Color(0, 200, 220, 200);
	private static Color LIST_WINDOW_MOUSE_ROLLOVER_BG_COLOR = new Color(0, 200, 220, 50);

	public OSDListWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, OSDScreen.WINDOW_BG_COLOR,
				LIST_WINDOW_SELECTED_BG_COLOR, LIST_WINDOW_MOUSE_ROLLOVER_BG_COLOR);
	}

	/**
	 * @see OSDWindow#drawWindow(VolatileImage)
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		if (res != null) {
			if (res[0] >= 0) {
				this.setSelectedItemNum(res[0]);
			}
			if (res[1] >= 0) {
				this.setSelectedItemNum(res[1]);
				osdScreen.itemSelected();
			}
			// 300+ is the title's extra button, which the title handles itself.
			if (res[2] > 200 && res[2] <= 300) {
				osdScreen.rightSelected();
			} else if (res[2] > 100 && res[2] <= 200) {
				osdScreen.leftSelected();
			}
			// A click inside the window is used up here, so the screen does not also take a
			// double click as the full screen toggle.
			if (res[3] > 0) {
				MouseState.leftClicked = 0;
			}
		}
		return res;
	}

}

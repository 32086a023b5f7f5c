/*
 * Tests an OSDWindow drawn into a 400x300 MemoryVolatileImage: hiding after a timeout, scrolling
 * the selection into view, and click hit-testing. Clicks go through the static MouseState, which
 * resetMouse clears after each test so a click cannot carry into the next one.
 */
package player.osdlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.After;
import org.junit.Test;

import player.MouseState;

public class OSDWindowTest {
	private static final int WIDTH = 400;
	private static final int HEIGHT = 300;
	private MemoryVolatileImage screen = new MemoryVolatileImage(WIDTH, HEIGHT);

	@After
	public void resetMouse() {
		MouseState.x = -1;
		MouseState.y = -1;
		MouseState.leftClicked = 0;
	}

	/**
	 * A window from 0.1 to 0.4 of the screen height with rows 0.1 high and no title.
	 */
	private OSDWindow createWindow(int items, Color selectedBg) {
		// At a height of 300 the window spans 30 to 120 px, and with rows 0.1 high, which is 30
		// px, three rows are visible.
		OSDWindow window = new OSDWindow(null, 0.1, 0.1, 0.5, 0.3, null, selectedBg, null);
		window.setItemsBounds(-1, 0.1, null);
		OSDItem[] osdItems = new OSDItem[items];
		for (int i = 0; i < items; i++) {
			osdItems[i] = new OSDItem();
			// The items get no border colour.
			osdItems[i].borderColor = null;
		}
		window.setItems(osdItems);
		return window;
	}

	@Test
	public void windowShownWithTimeoutIsHiddenAfterIt() throws InterruptedException {
		OSDWindow window = createWindow(2, null);
		// Shown for 150 ms; the 250 ms sleep below goes past that.
		window.setShowWindow(150);
		assertNotNull(window.drawWindow(screen));
		Thread.sleep(250);
		assertFalse(window.isNeedToShow());
		assertNull(window.drawWindow(screen));
	}

	@Test
	public void selectionPastVisibleRowsScrollsIntoWindow() throws InterruptedException {
		OSDWindow window = createWindow(10, Color.red);
		// Starting from item 0, seven steps select item 7.
		for (int i = 0; i < 7; i++) {
			window.selectNextItem();
		}
		assertEquals(7, window.getSelectedItemNum());
		window.drawWindow(screen);
		// the selected background fades in over 200 ms
		Thread.sleep(250);
		window.drawWindow(screen);
		// Item 7 is the last of the three visible rows: 0.3 to 0.4 of the height.
		int x = WIDTH / 3;
		// With x = 133 and y = 105, the point lies in the third row (90 to 120 px), which after
		// scrolling holds item 7 (rows 5, 6 and 7); y = 45 is the first row, and y = 135 is below
		// the window.
		assertEquals(Color.red.getRGB(), screen.image.getRGB(x, (int) (HEIGHT * 0.35)));
		assertTrue(screen.image.getRGB(x, (int) (HEIGHT * 0.15)) != Color.red.getRGB());
		assertTrue(screen.image.getRGB(x, (int) (HEIGHT * 0.45)) != Color.red.getRGB());
	}

	@Test
	public void clickInsideItemReportsItem() {
		OSDWindow window = createWindow(3, null);
		MouseState.x = WIDTH / 3;
		// y = 75 falls between 60 and 90 px, the second row, which is item 1; the result is
		// expected to hold 1 and -1 at its first two places and 1 at index 3.
		MouseState.y = (int) (HEIGHT * 0.25);
		MouseState.leftClicked = 1;
		int[] res = window.drawWindow(screen);
		assertEquals(1, res[0]);
		assertEquals(-1, res[1]);
		assertEquals(1, res[3]);
	}
}

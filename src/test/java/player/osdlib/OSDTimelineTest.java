package player.osdlib;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import player.MouseState;

public class OSDTimelineTest {

	@After
	public void resetMouse() {
		MouseState.x = -1;
		MouseState.y = -1;
		MouseState.leftClicked = 0;
	}

	@Test
	public void clickReportsPercentOfTimeline() {
		MemoryVolatileImage screen = new MemoryVolatileImage(400, 300);
		OSDTimeline timeline = new OSDTimeline();
		// Without texts the bar takes the whole box: 40 to 360 px across, 150 to 165 px down.
		timeline.setTimelineBounds(0.1, 0.5, 0.8, 0.05);
		timeline.setTimes(0, 1000, 250);
		MouseState.x = 40 + 240;
		MouseState.y = 157;
		MouseState.leftClicked = 1;
		assertEquals(75f, timeline.drawTimeline(screen), 0.5f);
	}
}

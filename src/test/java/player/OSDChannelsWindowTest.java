/*
 * Checks the OSD channel list without a running program: it shows one group at a time, moves
 * between groups, and maps a copy of a channel back to the listed instance. The message bundle is
 * injected once for the class, and one OSDScreen with no parent hosts the window.
 */
package player;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ResourceBundle;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import org.junit.BeforeClass;
import org.junit.Test;

import xmltv.EPGChannelInfo;

public class OSDChannelsWindowTest {
	private static OSDScreen osdScreen;

	@BeforeClass
	public static void createScreen() throws Exception {
		// The screen's parts read their texts from the bundle that the program loads at start.
		Field messages = LanbeTo.class.getDeclaredField("messages");
		messages.setAccessible(true);
		// messages is a private static of LanbeTo that the program fills at start; here it is set
		// directly so the screen parts can look up their texts.
		messages.set(null, ResourceBundle.getBundle("resources/Messages"));
		osdScreen = new OSDScreen(null, false, 1);
	}

	private static ChannelInfo channel(String name, String groupTitle) {
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.name = name;
		// A distinct udp address for each name keeps the three channels apart by value.
		channelInfo.line2 = "udp://@239.1.1.1:1234/" + name;
		channelInfo.groupTitle = groupTitle;
		return channelInfo;
	}

	@Test
	public void showsOneGroupMovesBetweenGroupsAndFindsACopy() {
		ChannelInfo news1 = channel("News 1", "News");
		ChannelInfo film = channel("Film", "Films");
		ChannelInfo news2 = channel("News 2", "News");
		ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		channels.add(news1);
		channels.add(film);
		channels.add(news2);

		OSDChannelsWindow window = new OSDChannelsWindow(osdScreen, 0, 0, 0.3, 0.7);
		window.setShowChannelsAndEPG(channels, new ArrayList<EPGChannelInfo>());
		// The first channel of the first group is selected.
		assertSame(news1, window.getSelectedChannel());
		window.selectNextItem();
		// Moving to the next item skips Film, which is in the other group, and moving past the
		// last News channel wraps back to News 1.
		assertSame(news2, window.getSelectedChannel());
		window.selectNextItem();
		assertSame(news1, window.getSelectedChannel());

		window.selectNextGroup();
		assertSame(film, window.getSelectedChannel());
		// With two groups, a second move to the next group wraps back to the first channel of
		// News.
		window.selectNextGroup();
		assertSame(news1, window.getSelectedChannel());

		// A copy as the settings window plays it: equal by value, other group title and no logo.
		ChannelInfo copy = new ChannelInfo(film);
		copy.groupTitle = null;
		window.setSelectedChannel(copy);
		// The copy is found despite its null group title, and the window selects the listed
		// instance rather than the copy.
		assertSame(film, window.getSelectedChannel());
	}
}

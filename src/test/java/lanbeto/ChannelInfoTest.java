/*
 * Checks ChannelInfo equality: a copy made with the copy constructor stays equal to its source,
 * with an equal hash code, after its group title and logo image change, while a different stream
 * line makes the two channels unequal.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ChannelInfoTest {

	private static ChannelInfo channel() {
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.name = "News";
		channelInfo.line2 = "udp://@239.1.1.1:1234";
		channelInfo.groupTitle = "Info";
		return channelInfo;
	}

	@Test
	public void copyWithOtherGroupAndLogoIsTheSameChannel() {
		ChannelInfo original = channel();
		// As the display list does: the copy gets the carried group title and a loaded logo.
		ChannelInfo copy = new ChannelInfo(original);
		copy.groupTitle = "Other";
		copy.biLogo = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		assertEquals(original, copy);
		assertEquals(original.hashCode(), copy.hashCode());
	}

	@Test
	public void otherStreamIsAnotherChannel() {
		// The copy differs from a fresh channel only in line2, so any inequality comes from the
		// stream line alone.
		ChannelInfo other = new ChannelInfo(channel());
		other.line2 = "udp://@239.1.1.2:1234";
		assertNotEquals(channel(), other);
	}
}

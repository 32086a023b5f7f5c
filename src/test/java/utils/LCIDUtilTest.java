/*
 * Checks LCIDUtil lookups: the listed LCID 0x0419 gives "ru", and 0x0400 gives null.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LCIDUtilTest {

	@Test
	public void knownLCIDGivesItsLanguage() {
		assertEquals("ru", LCIDUtil.getTagByLCID(0x0419));
	}

	@Test
	public void unknownLCIDGivesNull() {
		assertNull(LCIDUtil.getTagByLCID(0x0400));
	}
}

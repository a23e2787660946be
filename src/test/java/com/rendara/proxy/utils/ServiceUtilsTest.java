/*
 * Checks ServiceUtils helpers with fixed inputs: parsing a component name from its printed forms,
 * setting or clearing one bit of a value, and deciding from the current clock whether a given date
 * and time differ enough to need syncing.
 */
package com.rendara.proxy.utils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceUtilsTest {

	@Test
	public void componentNameIsParsedInBothForms() {
		// The ComponentInfo{...} form gives the package and the full class name split at the
		// slash.
		assertArrayEquals(new String[] { "com.android.browser", "com.android.browser.BrowserActivity" },
				ServiceUtils.parseComponentName(
						"ComponentInfo{com.android.browser/com.android.browser.BrowserActivity}"));
		// After cmp= a class beginning with a dot is prefixed with the package, so /.Main becomes
		// com.a.Main.
		assertArrayEquals(new String[] { "com.a", "com.a.Main" },
				ServiceUtils.parseComponentName("Intent { cmp=com.a/.Main }"));
		assertArrayEquals(new String[] { "com.a", "b.Main" },
				ServiceUtils.parseComponentName("cmp=com.a/b.Main"));
		// A string with neither prefix yields an array of two nulls.
		assertArrayEquals(new String[2], ServiceUtils.parseComponentName("com.a/b.Main"));
	}

	@Test
	public void bitIsSetOrClearedWithinSixteenBits() {
		// Setting bit 2 in 0x1 adds 4, giving 0x5.
		assertEquals(0x5, ServiceUtils.changeBitValue(0x1, 2, 1));
		// Clearing bit 2 in 0x1000F gives 0xB, and bit 16 is gone from the result.
		assertEquals(0xB, ServiceUtils.changeBitValue(0x1000F, 2, 0));
		// Setting a bit that is already set returns the input unchanged, bit 16 included.
		assertEquals(0x1000F, ServiceUtils.changeBitValue(0x1000F, 2, 1));
	}

	@Test
	public void clockDifferenceOfOneMinuteIsTolerated() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR), mo = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
		int h = c.get(Calendar.HOUR_OF_DAY), m = c.get(Calendar.MINUTE);
		// Stepping toward the middle of the hour keeps m plus or minus two minutes inside 0 to 59.
		// At minute 40 the probes are 39, 41 and 38.
		int step = m < 30 ? 1 : -1;
		// False means no sync is needed: the same minute, or one minute either way, counts as in
		// step.
		assertFalse(ServiceUtils.checkSyncDateTime(y, mo, d, h, m));
		assertFalse(ServiceUtils.checkSyncDateTime(y, mo, d, h, m + step));
		assertFalse(ServiceUtils.checkSyncDateTime(y, mo, d, h, m - step));
		// Two minutes, one hour or one month away from the clock each count as out of step.
		assertTrue(ServiceUtils.checkSyncDateTime(y, mo, d, h, m + 2 * step));
		assertTrue(ServiceUtils.checkSyncDateTime(y, mo, d, (h + 1) % 24, m));
		assertTrue(ServiceUtils.checkSyncDateTime(y, mo + 1, d, h, m));
	}
}

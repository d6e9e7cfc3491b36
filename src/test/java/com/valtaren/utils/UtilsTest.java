/*
 * Reads meta-data from Robolectric's application manifest: RK_GAMEID as an int, the same 1024 that
 * ValtarenTest finds in NetConstants.gid, and RK_APPKEY as a string.
 */
package com.valtaren.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void readsTheManifestsMetaData() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(1024, Utils.getIntMetaData(context, "RK_GAMEID"));
		assertEquals("kQ7vX2mB", Utils.getStrMetaData(context, "RK_APPKEY"));
	}
}

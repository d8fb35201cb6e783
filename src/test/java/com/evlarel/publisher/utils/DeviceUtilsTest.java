/*
 * Checks that encodeString turns a query string containing spaces, reserved characters and
 * non-ASCII text into a token of only letters, digits, underscore and hyphen. It also checks that
 * decodeString gives back exactly the original string.
 */
package com.evlarel.publisher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void decodeStringUndoesEncodeString() {
        String query = "udid=abc&device_name=Pixel 7&userID=用户?&verifier=ff&";
        String code = DeviceUtils.encodeString(query);
        assertTrue("usable in a URL as it is", code.matches("[A-Za-z0-9_-]+"));
        assertEquals(query, DeviceUtils.decodeString(code));
    }
}

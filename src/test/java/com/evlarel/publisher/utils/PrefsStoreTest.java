/*
 * Checks that values written to PrefsStore and committed can be read back through getInstance, and
 * that remove followed by commit clears only the named key.
 */
package com.evlarel.publisher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void keepsCommittedValues() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore store = PrefsStore.getInstance(context);
        store.putString("dtn_sdk_key_app_id", "app-1");
        store.putBoolean("dtn_sdk_key_need_refresh", true);
        store.commit();
        // The reads go through getInstance again rather than through the store reference that did
        // the writing.
        assertEquals("app-1", PrefsStore.getInstance(context).getString("dtn_sdk_key_app_id", ""));
        assertTrue(PrefsStore.getInstance(context).getBoolean("dtn_sdk_key_need_refresh", false));

        store.remove("dtn_sdk_key_need_refresh");
        store.commit();
        // The removed boolean falls back to the default false, while the app id written earlier
        // keeps its value.
        assertFalse(store.getBoolean("dtn_sdk_key_need_refresh", false));
        assertEquals("app-1", store.getString("dtn_sdk_key_app_id", ""));
    }
}

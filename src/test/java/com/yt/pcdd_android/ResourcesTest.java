/*
 * Checks that the R class in com.yt.pcdd_android.activity and the one in com.yt.pcdd_android give
 * the same value for a layout and for an id, and that the welcome layout inflates when looked up
 * through the activity package's R.
 */
package com.yt.pcdd_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void committedAndGeneratedIdsAgreeAndLayoutsInflate() {
        assertEquals(com.yt.pcdd_android.activity.R.layout.mywebview, R.layout.mywebview);
        assertEquals(com.yt.pcdd_android.activity.R.id.radio_button4, R.id.radio_button4);
        Application app = RuntimeEnvironment.getApplication();
        View v = LayoutInflater.from(app).inflate(com.yt.pcdd_android.activity.R.layout.welcome, null);
        assertNotNull(v);
    }
}

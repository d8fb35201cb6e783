/*
 * Inflates the app's layouts under Robolectric and checks the view ids and types that the code
 * relies on. Every R.layout field is tried except layouts whose XML names a custom view class that
 * cannot be loaded. The other tests check the tab host ids in activity_main, the types of roots
 * and children, and the 28 entry fields, buttons and labels of the number grids, found through
 * XY28Util's id methods.
 */
package com.yt.pcdd_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.yt.pcdd_android.common.XY28Util;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Matches a tag name that starts with a lowercase letter and has at least one dotted part,
     * such as a package-qualified class. Group 1 is the full name. Framework tags such as
     * LinearLayout start with an uppercase letter and have no dot, so they never match.
     */
    private static final Pattern CUSTOM_TAG = Pattern.compile("<([a-z]\\w*(\\.\\w+)+)");

    private View inflate(int layout) {
        // With a null parent the root gets no layout params from a container, but all of its
        // children are still built.
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    private static <T> T find(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        // When the id is missing, v is null and the message shows the hex id followed by null.
        assertTrue("id " + Integer.toHexString(id) + " is " + v, type.isInstance(v));
        return type.cast(v);
    }

    /** A layout naming a custom view whose class is not written yet cannot inflate: leave it out. */
    private static boolean customViewsPresent(String layout) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // directory.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/layout", layout + ".xml")), StandardCharsets.UTF_8);
        Matcher m = CUSTOM_TAG.matcher(xml);
        while (m.find()) {
            try {
                // Class.forName also initializes the class. A single unloadable name is enough to
                // skip the whole layout.
                Class.forName(m.group(1));
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void everyLayoutWithItsViewClassesInflates() throws Exception {
        List<String> inflated = new ArrayList<>();
        // Each public static field of R.layout is one layout, and its int value is the resource
        // id.
        for (Field f : R.layout.class.getFields()) {
            if (customViewsPresent(f.getName())) {
                inflate(f.getInt(null));
                inflated.add(f.getName());
            }
        }
        // Stops the check from passing by skipping too much: these two layouts must be among the
        // ones inflated.
        assertTrue(inflated.toString(), inflated.contains("investbymanual") && inflated.contains("activity_main"));
    }

    @Test
    public void mainLayoutCarriesTheTabHostIds() {
        View root = inflate(R.layout.activity_main);
        TabHost host = find(root, android.R.id.tabhost, TabHost.class);
        find(root, android.R.id.tabs, TabWidget.class);
        find(root, android.R.id.tabcontent, FrameLayout.class);
        // setup must run before addTab, because it ties the host to the tabs and tabcontent
        // children found above.
        host.setup();
        // The first tab added becomes the current one, so its tag is index.
        host.addTab(host.newTabSpec("index").setIndicator("index").setContent(tag -> new View(host.getContext())));
        assertEquals("index", host.getCurrentTabTag());
        find(root, R.id.main_radio, LinearLayout.class);
        find(root, R.id.radio_lay, ImageView.class);
    }

    @Test
    public void rootsAndViewsHaveTheTypesTheCodeCasts() {
        // Each root type matches a cast the app makes, and any other type would make that cast
        // throw.
        assertTrue(inflate(R.layout.autoplay_item) instanceof RelativeLayout);
        assertTrue(inflate(R.layout.xy28_list_head) instanceof LinearLayout);
        assertTrue(inflate(R.layout.xy28_list_head_auto) instanceof LinearLayout);
        find(inflate(R.layout.xy28_list_item), R.id.list_item_countdown, Chronometer.class);
        // the code gives this WebView RelativeLayout.LayoutParams
        assertTrue(find(inflate(R.layout.h5game_webview), R.id.mywebview, View.class).getParent() instanceof RelativeLayout);
    }

    @Test
    public void numberGridsHoldAll28Numbers() {
        View invest = inflate(R.layout.investbymanual);
        View create = inflate(R.layout.createmode);
        View edit = inflate(R.layout.custommodeedit);
        View show = inflate(R.layout.showbetting);
        // n runs over the 28 numbers 0 to 27, and each XY28Util method maps n to that number's
        // view id.
        for (int n = 0; n < 28; n++) {
            // The entry field and the Btn5, Btn20 and Btn100 views are in all three editing
            // layouts. The Numberimg and Peilv views are only in investbymanual, and the beteggs
            // and geteggs views only in showbetting.
            for (View v : new View[] {invest, create, edit}) {
                find(v, XY28Util.getsMyInvbeteggs_id(n), EditText.class);
                find(v, XY28Util.getsMyInvbeteggsBtn5_id(n), TextView.class);
                find(v, XY28Util.getsMyInvbeteggsBtn20_id(n), TextView.class);
                find(v, XY28Util.getsMyInvbeteggsBtn100_id(n), TextView.class);
            }
            find(invest, XY28Util.getsMyInv_Numberimg_id(n), ImageView.class);
            find(invest, XY28Util.getsMyPeilv_id(n), TextView.class);
            find(show, XY28Util.getsMybeteggs_id(n), TextView.class);
            find(show, XY28Util.getsMygeteggs_id(n), TextView.class);
        }
    }
}

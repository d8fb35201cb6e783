// Stands in for the offer-wall SDK's com.dc.wall.DianCai (not served by any registry). No wall is in this
// build: its calls show nothing.
package com.dc.wall;

import android.content.Context;

public class DianCai {
    public static void initApp(Context context, String appId, String appKey) {
    }

    public static void setUserId(String userId) {
    }

    public static void showOfferWall() {
    }
}

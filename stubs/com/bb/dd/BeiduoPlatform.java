// Stands in for the offer-wall SDK's com.bb.dd.BeiduoPlatform (not served by any registry). No wall is in
// this build: its calls show nothing.
package com.bb.dd;

import android.content.Context;

public class BeiduoPlatform {
    public static void setAppId(Context context, String appId, String appSecret) {
    }

    public static void setUserId(String userId) {
    }

    public static void showOfferWall(Context context) {
    }
}

// Stands in for the offer-wall SDK's com.tiantianz.DevInit (not served by any registry). No wall is in
// this build: its calls show nothing.
package com.tiantianz;

import android.content.Context;

public class DevInit {
    public static void initGoogleContext(Context context, String appKey) {
    }

    public static void setCurrentUserID(Context context, String userId) {
    }

    public static void showOffers(Context context) {
    }
}

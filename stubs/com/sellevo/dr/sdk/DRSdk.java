// Stands in for the DR offer-wall SDK's com.sellevo.dr.sdk.DRSdk (not served by any registry). No wall is
// in this build: initialize keeps nothing (the wall screen is the app's stand-in DRActivity).
package com.sellevo.dr.sdk;

import android.content.Context;

public class DRSdk {
    public static void initialize(Context context, boolean landscape, String userId) {
    }
}

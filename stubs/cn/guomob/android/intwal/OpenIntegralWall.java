// Stands in for the offer-wall SDK's cn.guomob.android.intwal.OpenIntegralWall (not served by any
// registry). No wall is in this build: its calls show nothing.
package cn.guomob.android.intwal;

import android.content.Context;

public class OpenIntegralWall {
    private static OpenIntegralWall instance;

    public static void initServiceType(Context context) {
    }

    public static synchronized OpenIntegralWall getInstance() {
        if (instance == null) {
            instance = new OpenIntegralWall();
        }
        return instance;
    }

    public void show(String userId) {
    }
}

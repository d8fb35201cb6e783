// Stands in for the offer-wall SDK's cn.dow.android.DOW (not served by any registry). No wall is in this
// build: its calls show nothing.
package cn.dow.android;

import android.content.Context;

public class DOW {
    private static DOW instance;

    public static synchronized DOW getInstance(Context context) {
        if (instance == null) {
            instance = new DOW();
        }
        return instance;
    }

    public void init(String userId) {
    }

    public void show(Context context) {
    }
}

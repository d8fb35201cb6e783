// Stands in for the offer-wall SDK's com.cy.cy.os.OffersManager (not served by any registry). No wall is
// in this build: its calls show nothing, and points are not reported by a server callback.
package com.cy.cy.os;

import android.content.Context;

public class OffersManager {
    private static OffersManager instance;

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager();
        }
        return instance;
    }

    public void setCustomUserId(String userId) {
    }

    public void onAppLaunch() {
    }

    public void showOffersWall() {
    }

    public void onAppExit() {
    }

    public boolean isUsingServerCallBack() {
        return false;
    }
}

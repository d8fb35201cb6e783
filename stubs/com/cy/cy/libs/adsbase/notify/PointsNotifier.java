// Stands in for the offer-wall SDK's com.cy.cy.libs.adsbase.notify.PointsNotifier (points messages in the
// status bar). No wall is in this build: showMessage shows nothing.
package com.cy.cy.libs.adsbase.notify;

import android.content.Context;

public class PointsNotifier {
    private static PointsNotifier instance;

    public static synchronized PointsNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new PointsNotifier();
        }
        return instance;
    }

    public void showMessage(String message) {
    }
}

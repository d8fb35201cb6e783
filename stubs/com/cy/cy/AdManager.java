// Stands in for the offer-wall SDK's com.cy.cy.AdManager (not served by any registry). No wall is in this
// build: init keeps nothing.
package com.cy.cy;

import android.content.Context;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean testMode) {
    }
}

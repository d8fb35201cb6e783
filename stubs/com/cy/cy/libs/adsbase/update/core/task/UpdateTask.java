// Stands in for the offer-wall SDK's com.cy.cy.libs.adsbase.update.core.task.UpdateTask (the SDK's
// self-update check). No updater is in this build: check looks for nothing.
package com.cy.cy.libs.adsbase.update.core.task;

import android.content.Context;

public class UpdateTask {
    public static void check(Context context) {
    }
}

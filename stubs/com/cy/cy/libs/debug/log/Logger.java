// Replaces the offer-wall SDK's com.cy.cy.libs.debug.log.Logger: writes a message to android.util.Log at
// the priority the SDK's log setting gives.
package com.cy.cy.libs.debug.log;

import android.util.Log;

public class Logger {
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message == null ? "null" : message);
    }
}

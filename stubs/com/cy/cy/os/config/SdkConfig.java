// Stands in for the offer-wall SDK's com.cy.cy.os.config.SdkConfig: its log setting, the android.util.Log
// priority of the SDK's messages.
package com.cy.cy.os.config;

import android.util.Log;

public class SdkConfig {
    public static int getLogSetting() {
        return Log.DEBUG;
    }
}

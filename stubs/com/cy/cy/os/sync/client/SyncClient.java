// Stands in for the offer-wall SDK's com.cy.cy.os.sync.client.SyncClient. There is no SDK server in this
// build: sync sends nothing.
package com.cy.cy.os.sync.client;

import android.content.Context;

public class SyncClient {
    public static void sync(Context context) {
    }
}

// Stands in for the offer-wall SDK's com.cy.cy.libs.adsbase.js.bridge.JsBridge. The SDK's web pages are
// not in this build, so no page is registered and loadJs runs nothing.
package com.cy.cy.libs.adsbase.js.bridge;

public class JsBridge {
    private static JsBridge instance;

    public static synchronized JsBridge getInstance() {
        if (instance == null) {
            instance = new JsBridge();
        }
        return instance;
    }

    public void loadJs(String webTag, String js) {
    }
}

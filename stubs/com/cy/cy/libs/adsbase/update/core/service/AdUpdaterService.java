// Stands in for the offer-wall SDK's com.cy.cy.libs.adsbase.update.core.service.AdUpdaterService (the
// SDK's self-updater). No updater is in this build: the settings are not kept.
package com.cy.cy.libs.adsbase.update.core.service;

public class AdUpdaterService {
    public static void setUpdateConfig(String config) {
    }

    public static void setUpdateUrl(String url) {
    }
}

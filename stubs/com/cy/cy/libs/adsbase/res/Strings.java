// Stands in for the offer-wall SDK's com.cy.cy.libs.adsbase.res.Strings: its texts for points.
package com.cy.cy.libs.adsbase.res;

public class Strings {
    public static String getDefaultPointsUnit() {
        return "积分";
    }

    public static String getPointsLabel() {
        return "积分";
    }
}

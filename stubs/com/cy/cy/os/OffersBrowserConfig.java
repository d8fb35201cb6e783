// Stands in for the offer-wall SDK's com.cy.cy.os.OffersBrowserConfig: the wall browser's points
// settings. Only the points bar's visibility is kept; no wall browser is in this build to use the unit.
package com.cy.cy.os;

public class OffersBrowserConfig {
    public static boolean isUsingSdkPointsUnitApi;
    private static boolean pointsLayoutVisible = true;

    public static void setPointsLayoutVisibility(boolean visible) {
        pointsLayoutVisible = visible;
    }

    public static boolean isPointsLayoutVisbility() {
        return pointsLayoutVisible;
    }

    public static void setPointsUnit(String unit) {
    }
}

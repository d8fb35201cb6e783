// Stands in for the offer-wall SDK's com.cy.cy.libs.adsbase.ui.widget.PointsView (the wall's points bar).
// No wall is in this build: the setters show nothing.
package com.cy.cy.libs.adsbase.ui.widget;

public class PointsView {
    private static PointsView instance;

    public static synchronized PointsView getInstance() {
        if (instance == null) {
            instance = new PointsView();
        }
        return instance;
    }

    public void setLabel(String label) {
    }

    public void setPointsUnit(String unit) {
    }
}

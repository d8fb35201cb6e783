// Replaces the offer-wall SDK's com.cy.cy.libs.common.util.StringUtils: string checks.
package com.cy.cy.libs.common.util;

public class StringUtils {
    /** True when no string is given or any given string is null or "". */
    public static boolean isEmpty(String... strings) {
        if (strings == null || strings.length == 0) {
            return true;
        }
        for (String s : strings) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }
}

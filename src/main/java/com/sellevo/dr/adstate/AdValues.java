/*
 * Static value helpers for the adstate code: a blank test and a local timestamp string.
 */
package com.sellevo.dr.adstate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class AdValues {

    /**
     * True for null and for a value whose text is blank.
     */
    static boolean isEmpty(Object value) {
        // Whitespace-only text counts as empty; a non-string value is tested by its String.valueOf
        // form.
        return value == null || String.valueOf(value).trim().length() == 0;
    }

    /**
     * The local time as "yyyy-MM-dd HH:mm:ss", the form SQLite's date functions read.
     */
    static String currentDate() {
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}

// Stands in for the DR offer-wall SDK's com.sellevo.dr.flags.LogSwitch: the switch DebugLog reads. The
// SDK's logging is off unless code sets it.
package com.sellevo.dr.flags;

public class LogSwitch {
    public static boolean disabled = true;
}

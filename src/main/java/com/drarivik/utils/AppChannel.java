/*
 * Holds three channel strings in static fields that setChannel writes together and separate
 * getters read back; until setChannel runs, the install channel is null and the other two are
 * empty strings.
 */
package com.drarivik.utils;

public class AppChannel {
    private static String sInstallChannel;
    private static String sChannel = "";

    public static String getInstallChannel() {
        return sInstallChannel;
    }

    public static String getChannel() {
        return sChannel;
    }

    public static String getChannel2() {
        return sChannel2;
    }

    private static String sChannel2 = "";

    public static void setChannel(String installChannel, String channel, String channel2) {
        sInstallChannel = installChannel;
        sChannel = channel;
        sChannel2 = channel2;
    }

}

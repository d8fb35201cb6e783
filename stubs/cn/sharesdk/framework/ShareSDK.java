// Stands in for ShareSDK's cn.sharesdk.framework.ShareSDK (social sharing service, not served by any
// registry). No share service is present: set-up calls keep nothing, and getPlatform hands out a
// platform whose share reports an error.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }

    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

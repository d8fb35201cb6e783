// Stands in for ShareSDK's cn.sharesdk.framework.Platform (a share target). With no share service in
// this build, share() reports an error to the listener it was given; share parameters are not kept.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;
    public static final int SHARE_EMOJI = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            report(listener);
        }
    }

    /** Test-only switch, off (null) by default: "complete" or "cancel" is reported instead of the error. */
    public static String testResult;

    /** Reports a share's result to the listener: the error, or what a test switched on. */
    public void report(PlatformActionListener l) {
        // testResult is static: once a test sets it, every platform and OnekeyShare report that
        // result until it is set back to null.
        if ("complete".equals(testResult)) {
            l.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } else if ("cancel".equals(testResult)) {
            l.onCancel(this, ACTION_SHARE);
        } else {
            l.onError(this, ACTION_SHARE, new UnsupportedOperationException(name + ": no share service in this build"));
        }
    }

    public static class ShareParams {
        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setUrl(String url) {
        }

        public void setTitle(String title) {
        }

        public void setSite(String site) {
        }

        public void setAddress(String address) {
        }

        public void setShareType(int shareType) {
        }
    }
}

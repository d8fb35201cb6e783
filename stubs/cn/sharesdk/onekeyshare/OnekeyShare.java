// Stands in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share-to-any-platform dialog). With no
// share service in this build, show() opens no dialog and reports an error (no platform) to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        if (callback != null && Platform.testResult != null) {
            // a test's switch (Platform.testResult): the dialog's pick is WeChat moments
            ShareSDK.getPlatform(WechatMoments.NAME).report(callback);
        } else if (callback != null) {
            callback.onError(null, Platform.ACTION_SHARE,
                    new UnsupportedOperationException("no share service in this build"));
        }
    }
}

// Stands in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments share platform: its name and its share parameters.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
    }
}

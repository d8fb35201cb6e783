// Stands in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo share platform: its name.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}

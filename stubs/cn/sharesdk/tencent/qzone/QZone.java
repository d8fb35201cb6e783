// Stands in for ShareSDK's cn.sharesdk.tencent.qzone.QZone share platform: its name.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}

// Stands in for ShareSDK's cn.sharesdk.tencent.qq.QQ share platform: its name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}

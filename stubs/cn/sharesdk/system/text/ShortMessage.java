// Stands in for ShareSDK's cn.sharesdk.system.text.ShortMessage share platform: its name.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}

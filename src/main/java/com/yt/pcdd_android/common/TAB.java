/*
 * Fixed tag strings for the extra tabs that MainActivity hosts. All are lowercase constants and
 * none is built at run time.
 */
package com.yt.pcdd_android.common;

/**
 * MainActivity中的Tab标签（不得包含"index"、"duijiang"、"money"、"share"）
 */
public class TAB {
	public static final String TAB_MYEGGS = "myeggs";
	public static final String TAB_MyBetting = "mybetting";
	public static final String TAB_MyCashBox = "mycashbox";
	public static final String TAB_CustomMode = "custommode";
	public static final String TAB_GetFreeEggs = "getfreeeggs";
	public static final String TAB_ShowBetting = "showbetting";
}

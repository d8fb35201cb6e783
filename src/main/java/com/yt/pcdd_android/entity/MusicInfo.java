/*
 * Process-wide static artist and song names, read through static getters.
 */
package com.yt.pcdd_android.entity;

/**
 * 锁屏音乐栏显示的歌曲信息
 */
public class MusicInfo {
	private static String artistName;
	private static String musicName;

	public static String getArtistName() {
		return artistName;
	}

	public static String getMusicName() {
		return musicName;
	}
}

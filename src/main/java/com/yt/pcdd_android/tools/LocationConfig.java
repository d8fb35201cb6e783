/*
 * Process-wide mutable location fields held as strings, each null until some code assigns it.
 */
package com.yt.pcdd_android.tools;

public class LocationConfig {
	public static String latitude ;
	public static String longitude ;
	public static String address ;
	public static String city ;
	public static String province ;
	public static String direction ;
	public static String radius ;
	
}

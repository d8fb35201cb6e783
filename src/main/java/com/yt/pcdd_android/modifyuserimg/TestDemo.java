/*
 * Holds one image URL string behind a plain getter and setter.
 */
package com.yt.pcdd_android.modifyuserimg;

public class TestDemo {

	private String imgaeurl;

	public String getImgaeurl() {
		return imgaeurl;
	}

	public void setImgaeurl(String imgaeurl) {
		this.imgaeurl = imgaeurl;
	}
	
	
	
}

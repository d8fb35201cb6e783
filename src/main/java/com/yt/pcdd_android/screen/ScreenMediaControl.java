/*
 * Declares the view setup, media service connection and component registration steps that an
 * implementer provides.
 */
package com.yt.pcdd_android.screen;

public interface ScreenMediaControl{
	void initViews();
	void connectMediaService();
	void registerComponent();
	void unregisterComponent();
}

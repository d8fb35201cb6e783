package com.drarivik.dynamicload.update;

import java.io.File;

/**
 * One updatable module. getType() indexes TYPT_TO_NAME, which names the module to the update
 * server and names its download folder.
 */
public interface IUpdateHandler {
	public static final String[] TYPT_TO_NAME = { "base", "dl" };

	public void onReady();
	public void onNoUpdate();
	public void onUpdateErr(int status);
	public boolean onUpdateing(long readed, long total);
	public void onUpdate(String ver, File file);
	public int getType();
	public String getVersion();
	public void updateVersion(String ver);
}

/*
 * Holds one update file's URL, expected MD5 and declared size.
 */
package com.drarivik.dynamicload.update;

class FileItem {
	String mUrl;
	String mMd5;
	long mSize;
}

/*
 * Empty tab activity; all its behaviour comes from BaseTabActivity.
 */
package com.yt.pcdd_android.activity.money;

import android.annotation.SuppressLint;

import com.yt.pcdd_android.activity.BaseTabActivity;

@SuppressLint("JavascriptInterface")
public class Money extends BaseTabActivity {
    
}

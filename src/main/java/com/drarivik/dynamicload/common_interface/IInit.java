package com.drarivik.dynamicload.common_interface;

import android.content.Context;

public interface IInit {
	public void init(Context context);
}

package com.drarivik.dynamicload.common_interface;

import android.content.Context;

public interface IUpdateInterface {
	public void update(Context context);
}

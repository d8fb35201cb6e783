package com.drarivik.dynamicload.common_interface;

import com.drarivik.dynamicload.common_interface.ext_dependent.IExtDependentDelegate;

public interface IExtDependentInterface {
	public void setExtDependentDelegate(IExtDependentDelegate callback);
}

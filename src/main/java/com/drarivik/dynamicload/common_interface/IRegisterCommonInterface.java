package com.drarivik.dynamicload.common_interface;

public interface IRegisterCommonInterface {
	public void onRegister(ICommonInterface commonInterface);
}

package com.drarivik.dynamicload.common_interface;

public interface IEnvInfoInterface {
	public void setChannel(String installChannel, String channel1, String channel2);
}

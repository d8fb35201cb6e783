package com.drarivik.dynamicload.common_interface;

/**
 * The interfaces a plugin registers with the host.
 */
public interface ICommonInterface {
	public void setUpdateInterface(IUpdateInterface updateInterface);

	public IUpdateInterface getUpdateInterface();

	public void setEnvInfoInterface(IEnvInfoInterface envInfoInterface);

	public IEnvInfoInterface getEnvInfoInterface();

	public void setExtDependentInterface(IExtDependentInterface extDependentInterface);

	public IExtDependentInterface getExtDependentInterface();
}

/*
 * Holds three collaborator references (update, environment-info and external-dependent interfaces)
 * so that code sharing one instance can register each once and read it back later. Each setter
 * simply overwrites its field and each getter returns it as stored, so a getter yields null until
 * its matching setter has run.
 */
package com.drarivik.dynamicload.common_interface;

public class CommonInterfaceImp implements ICommonInterface {
	private IUpdateInterface mIUpdateInterface;
	private IEnvInfoInterface mEnvInfoInterface;
	private IExtDependentInterface mExtDependentInterface ;

	@Override
	public void setUpdateInterface( IUpdateInterface updateInterface ) {
		mIUpdateInterface = updateInterface ;
	}

	@Override
	public IUpdateInterface getUpdateInterface() {
		return mIUpdateInterface ;
	}

	@Override
	public void setEnvInfoInterface( IEnvInfoInterface envInfoInterface ) {
		mEnvInfoInterface = envInfoInterface ;
	}

	@Override
	public IEnvInfoInterface getEnvInfoInterface() {
		return mEnvInfoInterface;
	}

	@Override
	public void setExtDependentInterface( IExtDependentInterface extDependentInterface ) {
		mExtDependentInterface = extDependentInterface ;
	}

	@Override
	public IExtDependentInterface getExtDependentInterface() {
		return mExtDependentInterface ;
	}
}

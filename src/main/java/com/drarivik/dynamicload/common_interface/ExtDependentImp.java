/*
 * Keeps the external-dependent delegate given through the setter and returns it from getDelegate;
 * a later call replaces the earlier delegate.
 */
package com.drarivik.dynamicload.common_interface;

import com.drarivik.dynamicload.common_interface.ext_dependent.IExtDependentDelegate;

public class ExtDependentImp implements IExtDependentInterface {
	private IExtDependentDelegate mDelegate;
	
	@Override
	public void setExtDependentDelegate( IExtDependentDelegate callback ) {
		mDelegate = callback ;
	}
	
	public IExtDependentDelegate getDelegate() {
		return mDelegate ;
	}
}

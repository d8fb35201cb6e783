/*
 * Lets an implementer receive a service plugin together with a plugin manager.
 */
package com.drarivik.dynamicload.internal;

import com.drarivik.dynamicload.DLServicePlugin;

public interface DLServiceAttachable {
	public void attach(DLServicePlugin service, DLPluginManager mgr);
}

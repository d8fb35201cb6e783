package com.drarivik.dynamicload;

/**
 * Marks a plugin service that DLProxyService can host.
 */
public interface DLServicePlugin {
}

/*
 * Holds one registered listener with its cookie and a weak reference to its owner, so registering
 * does not keep the owner alive.
 */
package com.lorriria.tools.config;

import java.lang.ref.WeakReference;

final class ListenerEntry {
	
	WeakReference ownerRef;
	
	LorriRiaConfig.ConfigListener listener;
	
	Object cookie;
	
	ListenerEntry(Object owner, LorriRiaConfig.ConfigListener listener, Object userData) {
		ownerRef = new WeakReference(owner);
		this.listener = listener;
		cookie = userData;
	}
	
}

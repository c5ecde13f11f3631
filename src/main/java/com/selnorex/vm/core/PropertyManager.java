/*
 * Stores string properties in a Hashtable; get returns null for unset keys, and null keys or
 * values throw.
 */
package com.selnorex.vm.core;

import java.util.Hashtable;

public class PropertyManager {
	Hashtable hash;

	public PropertyManager() {
		hash = new Hashtable();
	}

	public String get(String key) {
		return (String) hash.get(key);
	}

	public void set(String key, String value) {
		hash.put(key, value);
	}
}

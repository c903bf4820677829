// Replacement, written from its callers, for the in-house mslibs library: build switches.
package com.mslibs.utils;

public class Preferences {

	public static final boolean DEBUG = false;
}

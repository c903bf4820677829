package com.selmerix.union.type;

/**
 * Holds a type of any object kind and a title string.
 */
public class TestType {
	public Object type;
	public String title = null;

	public static int getType(Object s) {
		return 0;
	}
}

package com.selmerix.union.type;

/**
 * Holds a single int field named title, starting at 0.
 */
public class TestType2 {
	public int title = 0;
}

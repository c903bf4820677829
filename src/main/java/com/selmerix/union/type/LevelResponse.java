/*
 * Holds a name and a tel string, both null until set.
 */
package com.selmerix.union.type;

public class LevelResponse  {
	public String name = null;
	public String tel = null;
}

/*
 * Holds an int id and a name; toString returns name, which is null when unset.
 */
package com.selmerix.union.type;

public class VillageType {

	public int id = 0;
	public String name = null;
	
	@Override
	public String toString() {
		return name;
	}
}

/*
 * Holds an id and a name, both strings that start as null.
 */
package com.selmerix.union.type;

public class CategoriesResponse {

	public String id = null;
	public String name = null;
}

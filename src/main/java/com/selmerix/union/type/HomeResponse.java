/*
 * Holds an id, title, creation time and type, all strings starting as null.
 */
package com.selmerix.union.type;

public class HomeResponse {

	public String id = null;
	public String title = null;
	public String create_time = null;
	public String type = null;

}

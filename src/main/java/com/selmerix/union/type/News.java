/*
 * Holds an int id starting at 0 and string fields starting as null.
 */
package com.selmerix.union.type;

public class News {
	public int id = 0;
	public String title = null;
	public String cover = null;
	public String content = null;
	public String create_time = null;
	public String point = null;
}

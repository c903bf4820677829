/*
 * Comment record with int id and is_owner starting at 0 and string fields starting as null.
 */
package com.selmerix.union.type;

public class NewsComment {
	public int id = 0;
	public String content = null;
	public String create_time = null;
	public String user_id = null;
	public String name = null;
	public int is_owner = 0;
}

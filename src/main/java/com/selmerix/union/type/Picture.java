/*
 * Picture record with int id and is_owner starting at 0 and string fields starting as null.
 */
package com.selmerix.union.type;

public class Picture {
	public int id = 0;
	public String photo = null;
	public String content = null;
	public String praise_sum = null;
	public String status = null;
	public String create_time = null;
	public String user_name = null;
	public int is_owner = 0;
}

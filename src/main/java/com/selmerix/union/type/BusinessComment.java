/*
 * Record of a comment on a business; all six fields are strings that start as null.
 */
package com.selmerix.union.type;

public class BusinessComment {
	public String id = null;
	public String user_id = null;
	public String content = null;
	public String score = null;
	public String create_time = null;
	public String name = null;
}

/*
 * Holds a notice's id, title, content, level_id and creation time, all strings.
 */
package com.selmerix.union.type;

public class Notice {
	public String id = null;
	public String title = null;
	public String content = null;
	public String level_id = null;
	public String create_time = null;
}

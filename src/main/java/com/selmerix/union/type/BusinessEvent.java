/*
 * Record of a business event: mostly strings starting as null, plus flag and num as ints starting
 * at 0.
 */
package com.selmerix.union.type;

public class BusinessEvent {
	public String id = null;
	public String business_id = null;
	public String title = null;
	public String start_time = null;
	public String end_time = null;
	public String cover = null;
	public String scroll_banner = null;
	public String content = null;
	public String recommend = null;
	public int flag;
	public String create_time = null;
	public int num;
	public String number;
	public String point;
}

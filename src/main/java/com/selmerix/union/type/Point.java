/*
 * Record of an amount entry; every field is a string and starts as null.
 */
package com.selmerix.union.type;

public class Point {
	public String id = null;
	public String user_id = null;
	public String business_id = null;
	public String amount = null;
	public String type = null;
	public String category = null;
	public String create_year = null;
	public String create_time = null;
	public String record = null;
	public String remark;
}

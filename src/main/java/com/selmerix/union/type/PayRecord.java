/*
 * Record of a payment with its rating fields; every field is a string and starts as null.
 */
package com.selmerix.union.type;

public class PayRecord {
	public String id = null;
	public String business_id = null;
	public String amount = null;
	public String order_id = null;
	public String name = null;
	public String rate_id = null;
	public String content = null;
	public String score = null;
	public String create_time = null;
	public String rate_time;
}

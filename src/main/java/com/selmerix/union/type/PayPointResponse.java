/*
 * Record of a payment with six string fields that start as null.
 */
package com.selmerix.union.type;

public class PayPointResponse {
	public String id = null;
	public String business_id = null;
	public String user_id = null;
	public String amount = null;
	public String no = null;
	public String create_time = null;
}

/*
 * Skill record of string fields, with two getters that turn category_name and company into display
 * text.
 */
package com.selmerix.union.type;

import android.text.TextUtils;

public class Skills {
	public String id = null;
	public String user_id = null;
	public String skill_id = null;
	public String skill_name = null;
	public String name = null;
	public String status = null;
	public String witness = null;
	public String title = null;
	public String intro = null;
	public String create_time = null;
	public String message = null;
	public String arrive_date = null;
	public String category_name = null;
	public String town = null;
	public String company = null;

	/**
	 * Returns category_name, or an empty string when it is null or empty.
	 */
	public String getCategory() {
		String result = "";
		if (!TextUtils.isEmpty(category_name))
			result += category_name;
		return result;
	}

	/**
	 * E.g. company "A" gives 单位:A followed by four spaces; a null or empty company gives an empty
	 * string.
	 */
	public String getCompany() {
		String result = "";
		if (!TextUtils.isEmpty(company))
			result += "单位:" + company + "    ";
		return result;
	}
}

/*
 * Record of a sign-up whose status and type codes are turned into display text by the two getters.
 */
package com.selmerix.union.type;

public class MyActivity {
	public String id = null;
	public String user_id = null;
	public String activity_id = null;
	public String title = null;
	public String name = null;
	public String status = null;
	public String type = null;
	public String create_time = null;

	/**
	 * Matches "0" and "1" without regard to case; any other value, null included, gives an empty
	 * string.
	 */
	public String getStatus() {
		if ("0".equalsIgnoreCase(status)) {
			return "等待审核";
		} else if ("1".equalsIgnoreCase(status)) {
			return "报名成功";
		}
		return "";
	}

	/**
	 * E.g. type "2" and name "X" give the type line, a newline, then 姓名：X; other types give only
	 * the name line.
	 */
	public String getType() {
		String result = "";
		if ("1".equalsIgnoreCase(type)) {
			result += "报名类型：为自己报名" + '\n';
		} else if ("2".equalsIgnoreCase(type)) {
			result += "报名类型：为他人报名" + '\n';
		}
		result += "姓名：" + name;
		return result;
	}

}

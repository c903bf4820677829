/*
 * Person record, mostly strings starting as null, with ints for integration, town_id, company_id
 * and flag, all starting at 0.
 */
package com.selmerix.union.type;

public class Empl {
	public String id = null;
	public String status = null;
	public String create_time = null;
	public String name = null;
	public String age = null;
	public String user_id = null;
	public String sex = null;	
	public String town = null;//乡镇
	public String native_place = null;//籍贯
	public String company = null;
	public String birthday = null;//生日
	public int integration = 0;
	public int town_id = 0;
	public int company_id = 0;
	public String tel = null;
	public int flag = 0;
	public String user_tel;
	public Chairman_info chairman_info;

	/**
	 * A non-static inner class, so creating one in code needs an enclosing Empl instance.
	 */
	public class Chairman_info{
		public String name = null;
		public String tel = null;
	}
	
}

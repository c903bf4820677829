/*
 * Keeps id and type as strings that default to "0" and parses them on request.
 */
package com.selmerix.union.type;

public class HomeBanner {
	public String id = "0";
	public String scroll_banner;
	public String title;
	public String type = "0";

	/**
	 * E.g. type "2" returns 2; a null or non-numeric value prints the exception and returns 0.
	 */
	public int getType() {
		int typeInt = 0;
		try {
			typeInt = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return typeInt;
	}

	public int getId() {
		int idInt = 0;
		try {
			idInt = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return idInt;
	}
}

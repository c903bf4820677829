/*
 * Holds a name, company, message and sex, all strings starting as null.
 */
package com.selmerix.union.type;

public class JoinPerson {
	public String name = null;
	public String company = null;
	public String message = null;
	public String sex = null;
}

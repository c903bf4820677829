/*
 * Holds a name, company and message, all strings starting as null.
 */
package com.selmerix.union.type;

public class SkillPerson {
	public String name = null;
	public String company = null;
	public String message = null;
}

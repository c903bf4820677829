/*
 * Holds five strings, id, user_id, name, skill_id and witness, each starting as null.
 */
package com.selmerix.union.type;

public class SkillsResponse {
	public String id = null;
	public String user_id = null;
	public String name = null;
	public String skill_id = null;
	public String witness = null;

}

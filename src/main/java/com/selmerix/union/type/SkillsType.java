package com.selmerix.union.type;

/**
 * Holds an id and a title; toString returns title, which is null when unset.
 */
public class SkillsType {
	public String id = null;	
	public String title = null;
	
	public String toString() {
		return title;
	}
}

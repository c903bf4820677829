/*
 * Holds a question's ids, type and topic as strings plus an array of option labels.
 */
package com.selmerix.union.type;

public class Question {
	public String id = null;
	public String s_id = null;
	public String type = null;
	public String topic = null;
	public String[] options = null;
}

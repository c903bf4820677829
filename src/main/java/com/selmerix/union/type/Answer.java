/*
 * Holds one question; the question screen reads id, content and options.
 */
package com.selmerix.union.type;

public class Answer {
	public String id = null;
	public String content = null;
	public String correct = null;
	public String[] options = null;
	public String category = null;

}

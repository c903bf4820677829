package com.selmerix.union.type;

/**
 * Holds a title and content string plus point and done ints starting at 0.
 */
public class QuestionTitle {
	public String title = null;
	public String content = null;
	public int point = 0;
	public int done = 0;
}

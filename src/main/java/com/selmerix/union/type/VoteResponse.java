/*
 * Holds a title, content, type and option labels, plus point and done ints starting at 0.
 */
package com.selmerix.union.type;

public class VoteResponse {
	public String title = null;
	public String content = null;
	public String[] options = null;
	public String type = null;
	public int point = 0;
	public int done = 0;
	
}

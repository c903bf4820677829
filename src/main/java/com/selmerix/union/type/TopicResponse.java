/*
 * Holds a single message string, null until set.
 */
package com.selmerix.union.type;

public class TopicResponse {
	public String message = null;
}

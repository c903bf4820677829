/*
 * Holds a message and content; toString returns message.
 */
package com.selmerix.union.type;

public class MessageResponse {
	public String message = null;
	public String content = null;

	public String toString() {
		return this.message;
	}
}

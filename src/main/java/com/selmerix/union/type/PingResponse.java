/*
 * Holds a name, version and url, all strings starting as null.
 */
package com.selmerix.union.type;

public class PingResponse {
	public String name = null;
	public String version = null;
	public String url = null;
	
}

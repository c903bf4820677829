/*
 * Holds a single message string, null until set.
 */
package com.selmerix.union.type;

public class AuthRetrieveResponse {

	public String message = null;
}

/*
 * Holds a token string and an isNewUser int starting at 0.
 */
package com.selmerix.union.type;

public class UserResponse {

	public String token = null;
	public int isNewUser = 0;

}

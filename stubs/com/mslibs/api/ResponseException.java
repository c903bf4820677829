// Replacement, written from its callers, for the in-house mslibs library: a failed server answer (its message).
package com.mslibs.api;

public class ResponseException extends Exception {

	public ResponseException(String message) {
		super(message);
	}
}

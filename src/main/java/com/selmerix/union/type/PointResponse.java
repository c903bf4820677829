/*
 * Holds three ints, record, upgrade and year, each starting at 0.
 */
package com.selmerix.union.type;

public class PointResponse {
	public int record = 0;
	public int upgrade = 0;
	public int year;
}

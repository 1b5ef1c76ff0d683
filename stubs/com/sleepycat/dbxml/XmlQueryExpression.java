/*
 * Stand-in for Berkeley DB XML's prepared query, which the stand-in never makes.
 */
package com.sleepycat.dbxml;

public class XmlQueryExpression {
	public void delete() {
		// Nothing is held open
	}
}

/*
 * Stand-in for Berkeley DB XML's transaction; the stand-in writes at once, so there is nothing to commit.
 */
package com.sleepycat.dbxml;

public class XmlTransaction {
	public void commit() {
		// Nothing to commit
	}
}

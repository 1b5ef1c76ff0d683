/*
 * Stand-in for Berkeley DB XML's document settings; the stand-in keeps no locks and stores the
 * text as it is given, so the settings change nothing.
 */
package com.sleepycat.dbxml;

import com.sleepycat.db.LockMode;

public class XmlDocumentConfig {
	public void setWellFormedOnly(boolean wellFormedOnly) {
		// No effect in the stand-in
	}

	public void setLockMode(LockMode lockMode) {
		// No effect in the stand-in
	}
}

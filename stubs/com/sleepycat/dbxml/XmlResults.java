/*
 * Stand-in for Berkeley DB XML's query results: the items in order, next() giving null at the end.
 */
package com.sleepycat.dbxml;

import java.util.List;

public class XmlResults {
	private final List<XmlValue> values;
	private int position = 0;

	XmlResults(List<XmlValue> values) {
		this.values = values;
	}

	public int size() {
		return values.size();
	}

	public XmlValue next() {
		return position < values.size() ? values.get(position++) : null;
	}

	public void delete() {
		// Nothing is held open
	}
}

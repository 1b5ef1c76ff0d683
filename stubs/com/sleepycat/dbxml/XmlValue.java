/*
 * Stand-in for Berkeley DB XML's value: one item of a query's result, or a variable's value.
 */
package com.sleepycat.dbxml;

import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;

public class XmlValue {
	final XdmItem item;

	public XmlValue(int value) {
		this.item = new XdmAtomicValue(value);
	}

	public XmlValue(String value) {
		this.item = new XdmAtomicValue(value);
	}

	XmlValue(XdmItem item) {
		this.item = item;
	}

	public String asString() {
		return item.getStringValue();
	}

	/**
	 * The value as a number, NaN where it is none
	 */
	public double asNumber() {
		try {
			return Double.parseDouble(asString());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}

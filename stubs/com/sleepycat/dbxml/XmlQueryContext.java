/*
 * Stand-in for Berkeley DB XML's query context: the variables a query is evaluated with.
 */
package com.sleepycat.dbxml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.saxon.s9api.XdmAtomicValue;

public class XmlQueryContext {
	final Map<String, XdmAtomicValue> variables = new LinkedHashMap<String, XdmAtomicValue>();

	public void setVariableValue(String name, XmlValue value) {
		// Only atomic values bind here, and a node value throws ClassCastException; Berkeley DB
		// XML also binds nodes.
		variables.put(name, (XdmAtomicValue) value.item);
	}
}

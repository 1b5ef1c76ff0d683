/*
 * Stand-in for Berkeley DB XML's document: a name and its content as text.
 */
package com.sleepycat.dbxml;

public class XmlDocument {
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentAsString() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

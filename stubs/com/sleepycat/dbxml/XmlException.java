/*
 * Stand-in for Berkeley DB XML's exception: a message and an error code.
 */
package com.sleepycat.dbxml;

public class XmlException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * A document of that name exists already
	 */
	public static final int UNIQUE_ERROR = 19;
	public static final int INTERNAL_ERROR = 1;

	private final int errorCode;

	public XmlException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

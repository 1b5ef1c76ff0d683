/*
 * Stand-in for Berkeley DB XML's update context, which holds nothing here.
 */
package com.sleepycat.dbxml;

public class XmlUpdateContext {
}

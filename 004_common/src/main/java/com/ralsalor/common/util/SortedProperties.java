package com.ralsalor.common.util;

import java.util.TreeMap;

/**
 * String properties kept in key order, so that they are always written and compared in the same
 * order.
 */
public class SortedProperties extends TreeMap<String, String> {

	private static final long serialVersionUID = 2164906451538236873L;
}

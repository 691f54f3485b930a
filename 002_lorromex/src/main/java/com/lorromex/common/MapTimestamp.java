/*
 * Pairs a map with a long timestamp so both travel as one value.
 */
package com.lorromex.common;

import java.util.Map;

class MapTimestamp
{
	Map entries;
	long timestamp;
	
	MapTimestamp(Map map, long time)
	{
		entries = map;
		timestamp = time;
	}
}

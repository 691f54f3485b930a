package com.lorromex.capture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds a set and a list of the same items.
 */
class ItemCollections {
	Set uniqueItems = new HashSet();
	List itemList = new ArrayList();
}

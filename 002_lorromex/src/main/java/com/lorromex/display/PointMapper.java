package com.lorromex.display;

import java.awt.Point;

/**
 * Calculates a point to place window relative to the given point
 */
 interface PointMapper {
	
	/**
	 * Calculates point to place window at
	 * 
	 * @return Point to place window location
	 */
	Point map(Point point);
	
}

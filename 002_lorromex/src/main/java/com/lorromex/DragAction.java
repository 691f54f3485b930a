/*
 * Interface that exposes a current Point and a reset operation.
 */
package com.lorromex;

import java.awt.Point;

public interface DragAction {
	Point getPosition();
	void reset();
}

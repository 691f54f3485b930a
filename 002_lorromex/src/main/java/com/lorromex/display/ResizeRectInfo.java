package com.lorromex.display;

import java.util.ArrayList;
import java.util.List;

/**
 * Resize geometry of a panel: the edge or corner it is resized from, and the controllers
 * (ResizeRectController) of the panels that follow it along the x and y axes.
 */
public class ResizeRectInfo {

	DraggableFrame$ResizeRect$Direction direction;
	List xValues = new ArrayList();
	List yValues = new ArrayList();

}

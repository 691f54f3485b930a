package com.lorromex.display;

import java.util.ArrayList;
import java.util.List;

/**
 * Resize geometry of a DraggableFrame: the edge or corner it is resized from, the frames resized
 * with it (ResizeSpec) and the frames moved with it (FrameResizeHandle).
 */
class ResizeHandles {

    DraggableFrame$ResizeRect$Direction direction;
    List resizeSpecs = new ArrayList();
    List moveHandles = new ArrayList();

}

/*
 * Serializable zoom settings. They hold the padded full frame size, the output size, the offset
 * where the picture sits and display options. SelectionStore reads them after the selection list.
 */
package com.lorromex.modify;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;

public class ZoomInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public Dimension fullSize;
    public Dimension newSize;
    public int transX;
    public int transY;
    public boolean animate = true;
    public Color backgroundColor = Color.BLACK;
    public boolean noStretch = false;
    public boolean showShadow = false;

    public Dimension origSize;
    public Zoom firstZoom;

    public ZoomInfo(Dimension fullSize, Dimension newSize, int transX, int transY) {
        this.newSize = newSize;
        this.fullSize = fullSize;
        this.transX = transX;
        this.transY = transY;
    }

    /**
     * Pads the video to the screen's aspect ratio and centres it. A 1920x1080 video on a 1280x1024
     * screen is wider, so fullSize becomes 1920x1536 and transY is (1024 - 720) / 2 = 152. Odd
     * padded sizes are bumped to even, and equal ratios add no padding.
     */
    public static ZoomInfo computeFit(Dimension videoRes, Dimension screenRes) {
        Dimension fullSize = videoRes;
        int transX = 0;
        int transY = 0;
        float fullRatio = videoRes.width * 1f / videoRes.height;
        float newRatio = screenRes.width * 1f / screenRes.height;

        if (fullRatio != newRatio) {
            if (fullRatio > newRatio) {
                fullSize = new Dimension(videoRes.width, (int)(videoRes.width / newRatio));
                if (fullSize.height % 2 != 0) // keep it an even number
                    fullSize.height++;
                transY = (screenRes.height - (int)(screenRes.width / fullRatio)) / 2;
            } else {
                fullSize = new Dimension((int)(videoRes.height * newRatio), videoRes.height);
                if (fullSize.width % 2 != 0) // keep it an even number
                    fullSize.width++;
                transX = (screenRes.width - (int)(screenRes.height * fullRatio)) / 2;
            }
        }

        return new ZoomInfo(fullSize, screenRes, transX, transY);
    }

    public String toString() {
        return "ZoomInfo: fullSize:" + fullSize + " newSize:" + newSize +  " transX:" + transX + " transY:" + transY;
    }

}

/*
 * Finds the control named "item." plus itemName and stores it as highlightedControl. It then
 * highlights that control's rectangle, built from the display's control location and the control's
 * size, under rectKey.
 */
package com.lorromex.display;

import java.awt.Rectangle;
import java.util.List;

class SelectRectTask implements Runnable {

    final RecordingControls display;
    final String itemName;
    final String rectKey;

    SelectRectTask(RecordingControls recordingControls, String itemName, String rectKey) {
        display = recordingControls;
        this.itemName = itemName;
        this.rectKey = rectKey;
    }

    public void run() {
        for (DisplayItem item : (List<DisplayItem>) display.controls) {
            // The loop does not stop at a match, so with duplicate names the last one wins.
            if (item.getName().equals("item." + itemName))
                display.highlightedControl = item;
        }

        // If nothing matches, highlightedControl keeps its earlier value, which may be non-null.
        if (display.highlightedControl != null)
            display.tooltips.highlight(rectKey, new Rectangle(display.getControlLocation(display.highlightedControl), display.highlightedControl.getSize()));
    }

}

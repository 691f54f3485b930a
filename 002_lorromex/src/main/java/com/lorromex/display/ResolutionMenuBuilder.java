/*
 * Fills a popup menu with size names and applies the one picked. populate lists the names and
 * marks the current size. A choice resizes either the capture area or the webcam, then relabels
 * the parent item and redraws the controls.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ResolutionMenuBuilder extends ControlPanel {

    final RecordingControls display;
    final List items;
    final Map sizes;
    final DisplayItem parentItem;

    ResolutionMenuBuilder(RecordingControls recordingControls, DisplayItem displayItem, List list, Map map, DisplayItem displayItem1) {
        super(recordingControls, displayItem);
        display = recordingControls;
        items = list;
        sizes = map;
        parentItem = displayItem1;
    }

    @Override
    protected void populate(PopupMenu menu) {
        for (String item : (List<String>) items) {
            menu.addEntry(item, null);
        }

        // The current size is the stored webcam size in webcam-only mode, otherwise the capture
        // window's size; every key mapped to that size is passed to selectEntry.
        Dimension dim = display.webCamOnly ? display.webCamSize : display.captureFrame.getWindow().getSize();
        for (Map.Entry size : (Set<Map.Entry>) sizes.entrySet()) {
            if (((Dimension) size.getValue()).equals(dim))
                menu.selectEntry((String) size.getKey());
        }


    }

    @Override
    protected void onItemSelected(PopupMenu menu, String s, Object obj) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A name that is not in the map gives null, which is then passed on as the new size.
        Dimension selectedSize = (Dimension) sizes.get(s);

        if (!display.webCamOnly) {
            display.captureFrame.setCaptureSize(selectedSize);
            // A size equal to the whole screen switches the control window to full screen instead
            // of repositioning it; the recorder is told either way.
            boolean changedToFullScreen = screenSize.equals(selectedSize);
            if (changedToFullScreen) {
                display.controlWindow.setFullScreenMode(true);
            }
            else {
                display.repositionControlFrame();
            }
            display.recorder.setFullScreen(changedToFullScreen);
        }
        else {
            display.webCamSize = selectedSize;
            display.recordingOptions.setWebcamSize(display.webCamSize);

            display.enableWebcam(display.webCamIndex);
            display.positionWebCamWindow();
        }

        // The label shows obj's text when obj is given, else the entry name.
        parentItem.setLabels(new String[]{obj != null ? obj.toString() : s});
        display.resizeToControls();
        display.renderControls();
        display.controlWindow.refresh();
    }

}

/*
 * Popup menu for the webcam frame rate. It lists each option key with its Integer value as tag and
 * selects the entry that matches the stored setting. Choosing one relabels the target item and
 * stores the value. In webcam-only mode it also reloads and repositions the webcam, and in every
 * case it resizes and repaints the controls.
 */
package com.lorromex.display;

import com.lorromex.common.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class WebcamFpsOption extends ControlPanel
{

    final RecordingControls owner;
    final List optionKeys;
    final Map optionValues;
    final DisplayItem targetSource;
    final Map optionLabels;

    WebcamFpsOption(RecordingControls recordingcontrols, DisplayItem source, List optionkeys, Map optionvalues, DisplayItem targetsource, Map labels)
    {
        super(recordingcontrols, source);
        owner = recordingcontrols;
        optionKeys = optionkeys;
        optionValues = optionvalues;
        targetSource = targetsource;
        optionLabels = labels;
    }

    @Override
    protected void populate(PopupMenu menu)
    {
        int fps = owner.recordingOptions.getIntSetting(10);
        Iterator it = optionKeys.iterator();
        do
        {
            if (!it.hasNext())
                break;
            String curFps = (String)it.next();
            menu.addEntry(curFps, optionValues.get(curFps));
            // Every key must map to an Integer here, or unboxing fails.
            if (fps == ((Integer)optionValues.get(curFps)).intValue())
                menu.selectEntry(curFps);
        } while (true);
    }

    @Override
    protected void onItemSelected(PopupMenu menu, String value, Object tag)
    {
        // The label is looked up by the Integer tag, so optionLabels is keyed by value, not by
        // key.
        targetSource.setLabels(new String[] {
            (String)optionLabels.get((Integer)tag)
        });
        owner.recordingOptions.setIntSetting(((Integer)tag).intValue());
        if (owner.webCamOnly)
        {
            Log.debug((Object) "Reloading webcam since FPS changed on webcam only.");
            owner.enableWebcam(owner.webCamIndex);
            owner.positionWebCamWindow();
        }
        owner.resizeToControls();
        owner.renderControls();
        owner.controlWindow.repaintWindow();
    }
}

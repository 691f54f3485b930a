/*
 * Popup menu for choosing the player's display size. Opening the menu lists the option keys in
 * order and marks each entry whose size equals the current parent container size. Choosing a value
 * sets the parent container to that size plus the controls' height and splits it between the
 * controls panel and the image container. It then redraws and publishes a SizeSelect event.
 */
package com.lorromex.display;

import com.lorromex.common.Log;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SizeSelectListener extends MenuActivator
{

    final PlayerControls display;
    final List optionKeys;
    final Map optionSizes;
    final DisplayItem option;

    SizeSelectListener(PlayerControls playercontrols, DisplayItem source, List optionkeys, Map optionsizes, DisplayItem sizeoption)
    {
        super(playercontrols, source);
        display = playercontrols;
        optionKeys = optionkeys;
        optionSizes = optionsizes;
        option = sizeoption;
    }

    @Override
    protected void onPopupOpened(PopupMenu menu)
    {
        String key;
        // Entries get a null tag; the key itself is what onPopupValue receives.
        for (Iterator it = optionKeys.iterator(); it.hasNext(); menu.addEntry(key, null))
            key = (String)it.next();

        Dimension curSize = display.parentContainer.getSize();
        for (Iterator it = optionSizes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            if (((Dimension)entry.getValue()).equals(curSize))
                menu.selectEntry((String)entry.getKey());
        }

    }

    @Override
    protected void onPopupValue(PopupMenu menu, String v, Object obj)
    {
        // v must be a key of optionSizes; the copy keeps the height added below from changing the
        // map's Dimension.
        Dimension dim = new Dimension((Dimension)optionSizes.get(v));
        dim.height += display.skin.getWindowSize().height;
        display.parentContainer.setSize(dim);
        display.parentContainer.setPreferredSize(dim);
        Log.debug((Object)("Resized container: " + display.parentContainer));
        // Example: a 640x480 option and a 40-pixel skin give a 640x520 container, 640x40 controls
        // and a 640x480 image; the controls' width is at least 1.
        Dimension controlSize = new Dimension(Math.max(1, display.parentContainer.getWidth()), display.skin.getWindowSize().height);
        Log.debug((Object)("Player controls size: " + controlSize));
        display.controlsPanel.setSize(controlSize);
        display.controlsPanel.setPreferredSize(controlSize);
        Dimension imgSize = new Dimension(dim.width, dim.height - controlSize.height);
        display.imageContainer.setSize(imgSize);
        display.imageContainer.setPreferredSize(imgSize);
        Log.debug((Object)("Player image size: " + imgSize));
        display.buildItems();
        display.renderBuffer();
        display.controlsPanel.paint(display.controlsPanel.getGraphics());
        display.mediaController.publish("SizeSelect", option);
    }
}

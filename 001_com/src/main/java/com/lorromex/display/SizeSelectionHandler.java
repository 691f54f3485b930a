/*
 * Selection handler for the player size. populate offers every option name and selects each one
 * whose mapped size equals the panel's current size. onSelected makes the panel the chosen size
 * plus the controls skin's height, gives the controls that height across the panel width, and
 * gives the player image the rest. It then lays everything out again, repaints the controls and
 * reports the change to the controller under SizeSelect.
 */
package com.lorromex.display;

import com.lorromex.common.Log;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SizeSelectionHandler extends SelectionBase {
    final List options;
    final Map sizes;
    final ToolbarButton controlView;
    final DisplayContainer container;

    SizeSelectionHandler(DisplayContainer container, ToolbarButton view, List options, Map sizes, ToolbarButton controlView) {
        super(container, view);
        this.container = container;
        this.options = options;
        this.sizes = sizes;
        this.controlView = controlView;
    }

    protected void populate(OptionSink sink) {
        for (String opt : (List<String>) options) {
            sink.addOption(opt, null);
        }
        Dimension size = container.panel.getSize();
        for (Map.Entry<String, Dimension> opt : (Set<Map.Entry>) sizes.entrySet()) {
            if (opt.getValue().equals(size)) {
                sink.select(opt.getKey());
            }
        }
    }

    protected void onSelected(OptionSink callback, String option, Object actionCommand) {
        // Copies the mapped Dimension so that adding the controls height leaves the stored entry
        // unchanged.
        Dimension size = new Dimension((Dimension) sizes.get(option));
        size.height += container.controlsSkin.getSize().height;
        container.panel.setSize(size);
        container.panel.setPreferredSize(size);
        Log.print("Resized container: " + container.panel);

        // The width is at least 1. For example, a 640x480 option with 40-pixel controls makes the
        // panel 640x520, the controls 640x40 and the image 640x480.
        Dimension capControlSize = new Dimension(Math.max(1, container.panel.getWidth()), container.controlsSkin.getSize().height);

        Log.print("Player controls size: " + capControlSize);
        container.playerControls.setSize(capControlSize);
        container.playerControls.setPreferredSize(capControlSize);

        Dimension displaySize = new Dimension(size.width, size.height - capControlSize.height);
        container.playerImage.setSize(displaySize);
        container.playerImage.setPreferredSize(displaySize);
        Log.print("Player image size: " + displaySize);

        container.layoutPlayer();
        container.layoutControls();
        container.playerControls.paint(container.playerControls.getGraphics());
        container.controller.updateControl("SizeSelect", controlView);
    }

}

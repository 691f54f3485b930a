/*
 * Drives a toolbar button that opens and closes a popup OptionSink anchored under that button.
 * onAction toggles the popup. On open it first closes any other overlay registered in
 * controller.extraItems, then builds the window and lets the subclass fill it through configure.
 * enable then shows the window and registers a frame listener and a global mouse listener, and
 * hide undoes those steps and clears window. Subclasses react to a chosen value in handleAction,
 * which OverlayValueListener calls just before it hides the overlay.
 */
package com.lorromex.display;

import com.lorromex.ClockListener;
import com.lorromex.Native;
import com.lorromex.common.OsUtil;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;

/**
 * Capture overlay.
 */
abstract class CaptureOverlay implements Action
{
    /**
     * The button the popup is anchored to; its screen location places the window and its width
     * sizes it.
     */
    ToolbarButton selection;
    /**
     * Non-null while a popup is open; onAction uses it as the open/closed flag.
     */
    OptionSink window;

    final ControlBar controller;

    ClockListener mouseListener;
    RecordingStateListener frameListener;

    CaptureOverlay(ControlBar controller, ToolbarButton selection)
    {
        this.controller = controller;
        this.selection = selection;
        // Registering in the shared list lets each overlay find and close the others when it
        // opens.
        controller.extraItems.add(this);
    }

    @Override
    public void onAction(ToolbarButton selection)
    {
        if (window == null)
        {
            // The wait cursor stays until enable resets it to the default after the popup is
            // shown.
            controller.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Close any other overlay that is still open.
            for (CaptureOverlay overlay : controller.extraItems)
            {
                if (overlay.window != null && overlay != this)
                {
                    // Calling onAction on an overlay whose window is set takes its hide branch, so
                    // this closes it.
                    overlay.onAction(selection);
                }
            }

            Point location = controller.getItemScreenLocation(this.selection);

            // The popup gets a different parent frame on macOS than on other systems.
            Frame parent = OsUtil.isMacOsX() ? controller.frame : controller.mainFrame;
            window = new OptionSink(
                    parent, this.selection.getKey(), location, controller.settings,
                    new OverlayValueListener(this));

            window.setWidth(this.selection.getSize().width);

            configure(window);
            enable();
        }
        else
        {
            hide();
        }
    }

    protected abstract void configure(OptionSink window);
    protected abstract void handleAction(OptionSink window, String key, Object value);

    /**
     * Acts only when the window exists and is not yet visible, so a repeated call does not
     * register the listeners twice.
     */
    protected void enable()
    {
        if (window != null && !window.isVisible())
        {
            selection.setSelected(true);
            controller.renderImage();
            controller.window.repaint();
            window.setVisible(true);
            // The listeners are kept in fields so hide can remove the same instances.
            controller.captureFrame.addListener(frameListener = new CaptureStateListener(this));
            Native.addMouseListener(mouseListener = new OutsideMouseListener(this));
            controller.window.setCursor(Cursor.getDefaultCursor());
        }
    }

    protected void hide()
    {
        if (window != null)
        {
            window.setVisible(false);
            // release runs before window is cleared, so a subclass still receives the window it
            // configured.
            release(window);
            window = null;
            Native.removeMouseListener(mouseListener);
            controller.captureFrame.removeListener(frameListener);
            selection.setSelected(false);
            controller.renderImage();
            controller.window.repaint();
        }
    }

    /**
     * Hook for subclasses to free what configure set up; empty by default.
     */
    protected void release(OptionSink window)
    {
    
    }
}

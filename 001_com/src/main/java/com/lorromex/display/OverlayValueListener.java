/*
 * Passes a picked value to the overlay's handleAction with its window, then hides the overlay;
 * this order matters because hide clears the window.
 */
package com.lorromex.display;

class OverlayValueListener implements PropertyListener
{
    final CaptureOverlay overlay;

    OverlayValueListener(CaptureOverlay overlay)
    {
        this.overlay = overlay;
    }

    @Override
    public void onPropertyChanged(String key, Object value)
    {
        overlay.handleAction(overlay.window, key, value);
        overlay.hide();
    }
}

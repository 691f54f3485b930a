package com.lorromex.common;

import java.awt.Rectangle;

// runnable that centers the dialog over the given bounds, never at negative coordinates
class CenterDialogTask implements Runnable {
    final Rectangle parentBounds;
    final HtmlDialog dialog;

    CenterDialogTask(HtmlDialog dialog, Rectangle parentBounds) {
        this.dialog = dialog;
        this.parentBounds = parentBounds;
    }

    public void run() {
        // Half sizes use integer division; e.g. parent x 100, width 800, dialog width 300 gives
        // 100 + 400 - 150 = 350.
        int newX = Math.max(0, parentBounds.x + parentBounds.width / 2 - dialog.getWidth() / 2);
        int newY = Math.max(0, parentBounds.y + parentBounds.height / 2 - dialog.getHeight() / 2);
        dialog.setLocation(newX, newY);
    }
}

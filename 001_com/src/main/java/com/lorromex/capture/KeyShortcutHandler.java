package com.lorromex.capture;

import com.lorromex.Annotation;
import com.lorromex.common.OsUtil;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

class KeyShortcutHandler extends KeyAdapter {
    final KeyListenerInstaller owner;

    KeyShortcutHandler(KeyListenerInstaller shortcutowner) {
        owner = shortcutowner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Escape does nothing while help is showing or within 1000 ms of the draw chooser closing.
        // Otherwise it hides an open popup, or else cancels a pending popup exit and its timer, or
        // else calls the callback's finish.
        if (e.getKeyCode() == 27) {
            if (owner.container.m_showingHelp) {
                return;
            }
            if (System.currentTimeMillis() - owner.container.m_lastClosedDrawChooser < 1000L) {
                return;
            }
            if (owner.container.m_popup != null) {
                owner.container.m_popup.setVisible(false);
            } else if (owner.container.m_popupExit) {
                owner.container.m_popupExit = false;
                if (owner.container.m_popupExitTimer != null) {
                    owner.container.m_popupExitTimer.stop();
                    owner.container.m_popupExitTimer = null;
                }
            } else {
                owner.container.m_callback.finish();
            }
        } else if (e.getKeyCode() == 69 || e.getKeyCode() == 127) {
            owner.container.clearDrawing();
        } else if (e.getKeyCode() == 67) {
            owner.container.showColorChooser();
        } else if (e.getKeyCode() == 84) {
            owner.container.toggleToolbar();
        } else if (e.getKeyCode() == 73) {
            owner.container.zoomAt(owner.container.getMousePosition(), true);
        } else if (e.getKeyCode() == 79) {
            owner.container.zoomAt(owner.container.getMousePosition(), false);
        } else if (e.getKeyCode() == 72) {
            owner.container.showHelp();
        } else if (e.getKeyCode() == 90 && (OsUtil.isMacOsX() && e.isMetaDown() || OsUtil
                .isWindows() && e.isControlDown())) {
            owner.container.undo();
        } else if (e.getKeyCode() == 89 && (OsUtil.isMacOsX() && e.isMetaDown() || OsUtil
                .isWindows() && e.isControlDown())) {
            owner.container.redo();
        } else if (e.getKeyCode() > 48 && e.getKeyCode() <= 49 + owner.container.m_drawTools.size()) {
            // Digit keys pick the draw tool: 1 is freehand, 2 and up index m_drawTools.
            if (e.getKeyCode() == 49) {
                // Freehand is saved by removing drawTool from the state rather than storing a
                // null.
                owner.container.m_shapeDraw = null;
                owner.container.m_annotatingState.remove("drawTool");
                owner.container.m_annotatingState.save();
            } else {
                // Key 3 (code 51) gives index 51 - 49 - 1 = 1, which is the second tool.
                owner.container.m_shapeDraw =
                        (Annotation.Type) owner.container.m_drawTools.get(e.getKeyCode() - 49 - 1);
                owner.container.m_annotatingState.put("drawTool", owner.container.m_shapeDraw);
                owner.container.m_annotatingState.save();
            }
            owner.container.toolChanged();
            owner.container.repaint();
        } else if (owner.container.m_zoom != null && owner.container.m_zoomDestination == null) {
            Rectangle rectangle = new Rectangle(owner.container.m_zoom);
            if (e.getKeyCode() == 39) {
                rectangle.x += 5;
            } else if (e.getKeyCode() == 37) {
                rectangle.x -= 5;
            } else if (e.getKeyCode() == 38) {
                rectangle.y -= 5;
            } else if (e.getKeyCode() == 40) {
                rectangle.y += 5;
            } else {
                return;
            }
            // The clamps keep the rectangle inside the image. At x 2, a left step gives -3, which
            // is reset to 0. With an image width of 800 and a rectangle width of 400, x is capped
            // at 400.
            if (rectangle.x < 0) {
                rectangle.x = 0;
            }
            if (rectangle.y < 0) {
                rectangle.y = 0;
            }
            if (rectangle.x + rectangle.width > owner.container.m_currentImage.getWidth()) {
                rectangle.x = owner.container.m_currentImage.getWidth() - rectangle.width;
            }
            if (rectangle.y + rectangle.height > owner.container.m_currentImage.getHeight()) {
                rectangle.y = owner.container.m_currentImage.getHeight() - rectangle.height;
            }
            // The pan is stored as a zoom annotation on the current mark and painted at once, not
            // through repaint.
            owner.container.m_zoom = rectangle;
            ((List) owner.container.currentMark().obj).add(Annotation.ofZoom(owner.container.m_zoom));
            owner.container.m_drawPositions.markChanged();
            owner.container.paint(owner.container.getGraphics());
        }
    }
}

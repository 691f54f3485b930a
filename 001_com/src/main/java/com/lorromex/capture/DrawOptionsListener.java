/*
 * Applies the choices from the draw options panel to the container: the same-for-all flag, the
 * colour and the width. It then applies the settings, closes the chooser, restores the cursor and
 * repaints.
 */
package com.lorromex.capture;

import com.lorromex.modify.DrawColorOptionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DrawOptionsListener implements ActionListener {
    final DrawColorOptionsPanel drawOptions;
    final AnnotationPlayImageContainer container;

    DrawOptionsListener(AnnotationPlayImageContainer annotationPlayImageContainer,
            DrawColorOptionsPanel m_drawChooser) {
        container = annotationPlayImageContainer;
        drawOptions = m_drawChooser;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        container.m_drawSame = drawOptions.isSameForAll();
        // The same-for-all flag is also kept in the annotating state under the key drawSame.
        container.m_annotatingState.put("drawSame", Boolean.valueOf(container.m_drawSame));
        container.m_drawColor = drawOptions.getColor();
        container.m_drawWidth = drawOptions.getWidth();
        // This call comes after the colour and width are set, so it works with the new values.
        container.applyDrawSettings();
        container.m_drawColorChooser = null;
        container.removeDrawChooser();
        container.setCursor(container.m_cursor);
        container.repaint();
    }
}

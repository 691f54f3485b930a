/*
 * Supplies a JFrame to callers such as FrameAccess.
 */
package com.lorromex.common;

import javax.swing.JFrame;

public interface FrameProvider {
    public JFrame getFrame();
}

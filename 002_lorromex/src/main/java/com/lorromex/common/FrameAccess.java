package com.lorromex.common;

import javax.swing.JFrame;

// static access to the frame of the registered provider
public class FrameAccess {
    /**
     * Must be set before getFrame is called.
     */
    private static FrameProvider provider;

    public static JFrame getFrame() {
        return provider.getFrame();
    }
}

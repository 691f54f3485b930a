package com.lorromex.capture;

/**
 * Holds the mic setup dialog whose level panel RepaintLevelTask paints.
 */
abstract class LevelPanelOwner {
    final MicSetup panel;

    LevelPanelOwner(MicSetup panel) {
        this.panel = panel;
    }
}

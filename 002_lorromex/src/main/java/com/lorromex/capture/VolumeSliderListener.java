package com.lorromex.capture;

import com.lorromex.Native;
import com.lorromex.common.FormUtils;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies each slider move to the mic at once, and drops a shown auto-adjust result back to the
 * first volume description.
 */
class VolumeSliderListener implements ChangeListener {
    final MicSetup setup;

    VolumeSliderListener(MicSetup setup) {
        this.setup = setup;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        Native.setMicVolumeLevel(setup.m_currentMicNativeId, setup.volumeSlider.getValue());
        if (setup.m_showingAutoAdjustResult) {
            setup.m_showingAutoAdjustResult = false;
            FormUtils.setHtmlText(setup.volumeDescription, setup.m_volumeDescriptionHtmls[0]);
        }
    }
}

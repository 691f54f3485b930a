/*
 * Starts automatic microphone volume adjustment on click: it clears any shown result, shows
 * description 1, disables the three controls and starts the slider at 5.
 */
package com.lorromex.capture;

import com.lorromex.common.FormUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoAdjustStartListener implements ActionListener {
    final MicSetup setup;
    AutoAdjustStartListener(MicSetup setup) {
        this.setup = setup;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        setup.m_showingAutoAdjustResult = false;      
        FormUtils.setHtmlText(setup.volumeDescription, setup.m_volumeDescriptionHtmls[1]);
        setup.autoAdjustVolumeButton.setEnabled(false);
        setup.recordAndPlaybackButton.setEnabled(false);
        setup.volumeSlider.setEnabled(false);
        setup.volumeSlider.setValue(5);
        // The adjuster now takes the recorded audio and undoes these steps when it finishes.
        setup.m_recordedCallBack = new VolumeAutoAdjuster(this);
    }
}

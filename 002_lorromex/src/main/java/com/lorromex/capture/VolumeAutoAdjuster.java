/*
 * Adjusts the microphone volume slider once per audio buffer toward a peak level between 30 and
 * 50, reading the level the setup measured rather than the buffer itself; when done it clears
 * itself as the setup's callback and re-enables the controls.
 */
package com.lorromex.capture;

class VolumeAutoAdjuster implements AudioDataListener {
    float lastLevel;
    boolean waiting;
    int stableCount;
    int skipCount;
    int retries;
    final AutoAdjustStartListener owner;
    
    VolumeAutoAdjuster(AutoAdjustStartListener owner) {
        this.owner = owner;
        lastLevel = 0f;
        waiting = false;
        stableCount = 0;
        skipCount = 10;
        retries = 2;
    }
    
    @Override
    public void receiveAudio(byte[] buffer) {
        // Post-decrement from 10, so the first ten buffers are ignored.
        if (skipCount-- > 0) {
            return;
        }
        
        // After a raise, up to 50 buffers are skipped while the level stays below the one seen
        // before the raise.
        if (waiting && stableCount < 50 && lastLevel > owner.setup.m_currentMaxLevel) {
            stableCount++;
            return;
        }
        
        stableCount = 0;
        waiting = false;
        lastLevel = owner.setup.m_currentMaxLevel;
        
        boolean done = false;
        if (owner.setup.m_currentMaxLevel < 30f) {
            // retries counts down from 2: at a slider of 100 two more quiet readings still wait,
            // and the third gives up.
            if (owner.setup.volumeSlider.getValue() == 100 && retries-- <= 0) {
                done = true;
                owner.setup.updatePaneText(owner.setup.volumeDescription, owner.setup.m_volumeDescriptionHtmls[3]);
            }
            else {
                owner.setup.volumeSlider.setValue(Math.min(owner.setup.volumeSlider.getValue() + 10, 100));
                waiting = true;
            }
        }
        else if(owner.setup.m_currentMaxLevel > 50f) {
            if (owner.setup.volumeSlider.getValue() == 0) {
                done = true;
                owner.setup.updatePaneText(owner.setup.volumeDescription, owner.setup.m_volumeDescriptionHtmls[4]);
            }
            else {
                // Lowering moves in steps of 5 with no wait, so it can happen on every buffer.
                owner.setup.volumeSlider.setValue(Math.max(owner.setup.volumeSlider.getValue() - 5, 0));
            }
        }
        else {
            done = true;
            owner.setup.updatePaneText(owner.setup.volumeDescription, owner.setup.m_volumeDescriptionHtmls[2]);
        }
        
        if (done) {
            owner.setup.m_recordedCallBack = null;
            owner.setup.m_showingAutoAdjustResult = true;
            owner.setup.autoAdjustVolumeButton.setEnabled(true);
            owner.setup.recordAndPlaybackButton.setEnabled(true);
            owner.setup.volumeSlider.setEnabled(true);
        }
    }
}

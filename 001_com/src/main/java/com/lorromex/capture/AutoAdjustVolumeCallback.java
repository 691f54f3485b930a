/*
 * Runs once per audio chunk and reads the peak level held on the setup panel. It moves the volume
 * slider up by 10 or down by 5 until a result is reached. On a result it shows a message, clears
 * the setup's recorded callback, marks the result as shown and re-enables the controls.
 */
package com.lorromex.capture;

// Steps the mic volume until the peak level settles between 30 and 50.
class AutoAdjustVolumeCallback implements ByteArrayCallback {
    /**
     * Peak level taken at the last adjustment, used to tell whether a raise has taken effect yet.
     */
    float lastLevel;
    /**
     * Set after the slider is raised, so the following chunks wait for the level to respond.
     */
    boolean waitingForRise;
    /**
     * Number of chunks waited so far since the last raise, capped at 50.
     */
    int stableCount;
    int skipCount;
    int maxHoldCount;
    final AutoAdjustVolumeListener owner;

    AutoAdjustVolumeCallback(AutoAdjustVolumeListener autoAdjustVolumeListener) {
        owner = autoAdjustVolumeListener;
        lastLevel = 0.0F;
        waitingForRise = false;
        stableCount = 0;
        // The first ten chunks are ignored before any adjustment starts.
        skipCount = 10;
        // The post-decrement test at full volume fails at 2 and 1 and passes at 0. So the third
        // quiet check with the slider already at 100 gives up.
        maxHoldCount = 2;
    }

    @Override
    public void onBytes(byte[] bytes) {
        int i = 0;
        if (skipCount-- > 0) {
            return;
        }
        // After a raise, up to 50 chunks are skipped while the level is still below the level seen
        // before that raise.
        if (waitingForRise && stableCount < 50 && lastLevel > owner.setup.m_currentMaxLevel) {
            stableCount++;
            return;
        }
        stableCount = 0;
        waitingForRise = false;
        lastLevel = owner.setup.m_currentMaxLevel;
        if (owner.setup.m_currentMaxLevel < 30F) {
            if (owner.setup.volumeSlider.getValue() == 100 && maxHoldCount-- <= 0) {
                i = 1;
                owner.setup.showHtml(owner.setup.volumeDescription, owner.setup.m_volumeDescriptionHtmls[3]);
            } else {
                // The new value is capped at 100; for example, 95 becomes 100.
                owner.setup.volumeSlider.setValue(Math.min(owner.setup.volumeSlider.getValue() + 10, 100));
                waitingForRise = true;
            }
        } else if (owner.setup.m_currentMaxLevel > 50F) {
            if (owner.setup.volumeSlider.getValue() == 0) {
                i = 1;
                owner.setup.showHtml(owner.setup.volumeDescription, owner.setup.m_volumeDescriptionHtmls[4]);
            } else {
                // The new value is floored at 0; for example, 3 becomes 0.
                owner.setup.volumeSlider.setValue(Math.max(owner.setup.volumeSlider.getValue() - 5, 0));
            }
        } else {
            i = 1;
            owner.setup.showHtml(owner.setup.volumeDescription, owner.setup.m_volumeDescriptionHtmls[2]);
        }
        if (i != 0) {
            owner.setup.m_recordedCallBack = null;
            owner.setup.m_showingAutoAdjustResult = true;
            owner.setup.autoAdjustVolumeButton.setEnabled(true);
            owner.setup.recordAndPlaybackButton.setEnabled(true);
            owner.setup.volumeSlider.setEnabled(true);
        }
    }
}

package com.lorromex.capture;

import com.lorromex.capture.tasks.AudioSink;

import java.awt.EventQueue;

import javax.sound.sampled.AudioFormat;

/**
 * Feeds the mic setup dialog from its MicLevelMonitor: the level bar gets each block's peak as a
 * percentage, and a running test recording or auto-adjust gets the audio. Monitoring goes on, at
 * the slider's volume, until the dialog clears m_record.
 */
class MicLevelCallback extends LevelPanelOwner implements AudioSink {

    MicLevelCallback(MicSetup setup) {
        super(setup);
    }

    @Override
    public void onFormat(AudioFormat format) {
        panel.m_audioFormat = format;
    }

    @Override
    public int onAudioData(byte[] data, int amplitude, int volumeLevel) {
        // Peaks are on an 8-bit scale (0 to 128).
        panel.m_currentMaxLevel = amplitude * 100f / 128f;
        // RepaintLevelTask paints with the panel's own graphics, which exist only while the dialog
        // is displayable; once m_record is cleared the dialog is being disposed.
        if (panel.m_record && panel.isDisplayable()) {
            EventQueue.invokeLater(new RepaintLevelTask(this));
        }
        AudioDataListener recorded = panel.m_recordedCallBack;
        if (recorded != null) {
            recorded.receiveAudio(data);
        }
        return panel.m_record ? panel.volumeSlider.getValue() : -1;
    }

    @Override
    public void onEnd() {
        // The line is gone or failed: no level any more.
        panel.m_currentMaxLevel = 0;
    }
}

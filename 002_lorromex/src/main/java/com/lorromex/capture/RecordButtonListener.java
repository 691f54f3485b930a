/*
 * Drives the mic test button through three steps, chosen by comparing its label with
 * m_recordButtonLabels. Label 0 starts collecting audio. Label 1 stops collecting and starts a
 * PlaybackRunnable thread. Any other label stops playback and returns to the first step.
 * RecordedAudioCollector fills recordedChunks through the dialog's m_recordedCallBack.
 * stopRequested is cleared before playback starts and set when playback is stopped.
 */
package com.lorromex.capture;

import com.lorromex.common.FormUtils;
import com.lorromex.common.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

class RecordButtonListener implements ActionListener
{
    /**
     * Raw list; pending refers to the same list under a generic type.
     */
    List recordedChunks;
    boolean stopRequested;
    final MicSetup setup;
    /** The names PlaybackRunnable reads: the dialog and the recorded chunks. */
    final MicSetup aipic;
    final List<byte[]> pending;

    RecordButtonListener(MicSetup setup)
    {
        this.setup = setup;
        recordedChunks = new ArrayList();
        stopRequested = false;
        aipic = setup;
        pending = recordedChunks;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(setup.recordAndPlaybackButton.getText().equals(setup.m_recordButtonLabels[0]))
        {
            Logger.log("Recording Starting");
            setup.autoAdjustVolumeButton.setEnabled(false);
            // Cleared so a new recording never replays chunks from an earlier one.
            recordedChunks.clear();
            // Chunks arrive only while this collector is installed on the dialog.
            setup.m_recordedCallBack = new RecordedAudioCollector(this);
            FormUtils.setHtmlText(setup.testDescription, setup.m_recordDescriptionHtmls[1]);
            setup.recordAndPlaybackButton.setText(setup.m_recordButtonLabels[1]);
        } else
        if(setup.recordAndPlaybackButton.getText().equals(setup.m_recordButtonLabels[1]))
        {
            Logger.log("Recording Stopping");
            // Removing the collector ends collection before the playback thread reads the chunks.
            setup.m_recordedCallBack = null;
            stopRequested = false;
            (new Thread(new PlaybackRunnable(this))).start();
            FormUtils.setHtmlText(setup.testDescription, setup.m_recordDescriptionHtmls[2]);
            setup.recordAndPlaybackButton.setText(setup.m_recordButtonLabels[2]);
        } else
        {
            Logger.log("Stopping playback");
            stopRequested = true;
            if(setup.m_sourceDataLine != null)
            {
                setup.m_sourceDataLine.stop();
                setup.m_sourceDataLine.flush();
            }
            // Re-enables the auto-adjust button that was disabled when recording started.
            setup.autoAdjustVolumeButton.setEnabled(true);
            FormUtils.setHtmlText(setup.testDescription, setup.m_recordDescriptionHtmls[0]);
            setup.recordAndPlaybackButton.setText(setup.m_recordButtonLabels[0]);
        }
    }
}

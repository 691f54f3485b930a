/*
 * Toggles capture of an internal audio line held on RecordingControls; whether
 * controller.systemLine is null is the on/off state. When no line is open, it opens the default
 * line, starts a MicMonitor that feeds the level painter, enables the recording options and may
 * show a configured prompt. A failure leads either to a confirm prompt with a tutorial or to an
 * error status, both posted to the AWT event queue. When a line is open, it disables the options,
 * may show a prompt, stops the monitor and closes the line.
 */
package com.lorromex.display;

import com.lorromex.AudioUtil;
import com.lorromex.capture.MicMonitor;
import com.lorromex.common.Log;

import java.awt.EventQueue;

/**
 * Display toggle for internal audio capture.
 */
class InternalAudioToggle implements ActionCallback
{
    final AudioLevelPainter audioFormat;
    /**
     * Config section from which every prompt, tutorial and error key is read.
     */
    final String promptKey;
    final RecordingControls controller;

    InternalAudioToggle(RecordingControls controller, AudioLevelPainter audioFormat, String promptKey)
    {
        this.controller = controller;
        this.audioFormat = audioFormat;
        this.promptKey = promptKey;
    }

    @Override
    public void handle(DisplayItem selection)
    {
        if (controller.systemLine == null)
        {
            if (controller.systemLine == null)
            {
                Log.info("Starting internal audio capture.");

                try
                {
                    // A null result, rather than an exception, means no line could be opened.
                    controller.systemLine = AudioUtil.openDefaultLine();

                    if (controller.systemLine != null)
                    {
                        controller.systemMonitor = new MicMonitor(
                                controller.systemLine, audioFormat);
                        controller.systemMonitor.startMonitoring();
                        controller.recordingOptions.setEnabledFlag(true);

                        // Prompt keys are optional; a null key shows nothing.
                        String key = controller.config.getString(promptKey, "onenable.prompt");

                        if (key != null)
                        {
                            controller.showMessage(key);
                        }
                    }
                    else
                    {
                        //
                        // Enable failed.
                        //
                        String key = controller.config.getString(promptKey, "onfail.prompt");
                        String tutorialTitle = controller.config.getString(promptKey, "onfail.tutorial");

                        // The tutorial confirm needs both keys; if either is missing, the throw
                        // below jumps to the catch, which shows the error status instead.
                        if (key != null && tutorialTitle != null)
                        {
                            // Not running and failed.
                            EventQueue.invokeLater(new ConfirmRunnable(this, key, tutorialTitle));
                        }
                        else
                        {
                            throw new RuntimeException("Failed to open line and "
                                    + "we have no tutorial prompt so just throwing exception to show "
                                    + "error message.");
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.info("Failed to start interal audio line.");

                    // errorInfo is null when the key is not configured and is passed on unchanged.
                    final String errorInfo = controller.config.getString(promptKey, "onfail.error");
                    // Posting to the event queue runs the status update on the AWT thread.
                    EventQueue.invokeLater(new StatusUpdater(this, errorInfo));
                }
            }
        }
        else
        {
            // The options are disabled and the prompt shown before the line is closed.
            controller.recordingOptions.setEnabledFlag(false);

            String key = controller.config.getString(promptKey, "ondisable.prompt");

            if (key != null)
            {
                controller.showMessage(key);
            }

            if (controller.systemLine != null)
            {
                Log.info("Stopping internal audio capture.");

                // The monitor is stopped before the line it reads from is closed.
                if (controller.systemMonitor != null)
                {
                    controller.systemMonitor.stopMonitoring();
                    controller.systemMonitor = null;
                }

                controller.systemLine.close();
                // Clearing the field turns the toggle off, so the next call opens a line again.
                controller.systemLine = null;
            }
        }
    }
}

package com.lorromex.display;

import com.lorromex.InternalAudio;
import com.lorromex.capture.MicMonitor;
import com.lorromex.common.Log;

import java.awt.EventQueue;

/**
 * Display toggle for internal audio capture.
 */
class InternalAudioToggle implements Action
{
    final AudioFormatSpec audioFormat;
    final String promptKey;
    final ControlBar controller;

    InternalAudioToggle(ControlBar controller, AudioFormatSpec audioFormat, String promptKey)
    {
        this.controller = controller;
        this.audioFormat = audioFormat;
        this.promptKey = promptKey;
    }

    @Override
    public void onAction(ToolbarButton selection)
    {
        // With no line open this turns internal audio on; with a line open it turns it off.
        if (controller.internalAudioLine == null)
        {
            if (controller.internalAudioLine == null)
            {
                Log.info("Starting internal audio capture.");

                try
                {
                    // A null line means the device could not be opened; that case goes to the
                    // failure prompts.
                    controller.internalAudioLine = InternalAudio.createDefaultLine();

                    if (controller.internalAudioLine != null)
                    {
                        controller.internalAudioCapture = new MicMonitor(
                                controller.internalAudioLine, audioFormat);
                        controller.internalAudioCapture.start();
                        // The recording state is enabled only after the monitor has started.
                        controller.recordingState.setEnabled(true);

                        String key = controller.settings.getString(promptKey, "onenable.prompt");

                        if (key != null)
                        {
                            controller.showInfo(key);
                        }
                    }
                    else
                    {
                        //
                        // Enable failed.
                        //
                        String key = controller.settings.getString(promptKey, "onfail.prompt");
                        String tutorialTitle = controller.settings.getString(promptKey, "onfail.tutorial");

                        // A tutorial prompt is shown only when both the prompt key and the
                        // tutorial title are set.
                        if (key != null && tutorialTitle != null)
                        {
                            // Not running and failed.
                            EventQueue.invokeLater(new ShowTutorialPrompt(this, key, tutorialTitle));
                        }
                        else
                        {
                            // Thrown so the catch below shows the generic error message.
                            throw new RuntimeException("Failed to open line and "
                                    + "we have no tutorial prompt so just throwing exception to show "
                                    + "error message.");
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.info("Failed to start interal audio line.");

                    // Errors are shown later on the event thread, not inside this action.
                    final String errorInfo = controller.settings.getString(promptKey, "onfail.error");
                    EventQueue.invokeLater(new ShowErrorRunnable(this, errorInfo));
                }
            }
        }
        else
        {
            // Disables first and shows the disable prompt even when no line is open.
            controller.recordingState.setEnabled(false);

            String key = controller.settings.getString(promptKey, "ondisable.prompt");

            if (key != null)
            {
                controller.showInfo(key);
            }

            if (controller.internalAudioLine != null)
            {
                Log.info("Stopping internal audio capture.");

                if (controller.internalAudioCapture != null)
                {
                    // The monitor is stopped before its line is closed.
                    controller.internalAudioCapture.stop();
                    controller.internalAudioCapture = null;
                }

                controller.internalAudioLine.close();
                controller.internalAudioLine = null;
            }
        }
    }
}

/*
 * Runnable that clicks the mic setup dialog's test button in code, which runs RecordButtonListener
 * as a user click would.
 */
package com.lorromex.capture;

class RecordButtonClicker implements Runnable
{
final PlaybackRunnable owner;

RecordButtonClicker(PlaybackRunnable owner)
{
    this.owner = owner;
}

public void run()
{
        owner.playback.setup.recordAndPlaybackButton.doClick();
        }
        }

/*
 * Lists what a playback controller offers: attaching a player with a progress listener, seeking,
 * converting times, skipping, setting the range and duration, showing a status for a button and
 * toggling play.
 */
package com.lorromex.display;

import com.lorromex.PlayImageContainer;
import com.lorromex.common.ProgressListener;

public interface PlaybackControl
{
    void attachPlayer(PlayImageContainer container, ProgressListener listener);

    void seekTo(long seconds);

    long computeTime(long time);

    long skip(long start, boolean backwards);

    void setRange(long start, long end);

    void setDuration(long duration);

    void showStatus(String mode, ToolbarButton button);

    void togglePlay();
}

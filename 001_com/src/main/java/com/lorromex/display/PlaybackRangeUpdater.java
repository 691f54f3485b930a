/*
 * Pushes a start and end range to the request's playback, then re-renders the controller image and
 * repaints its window.
 */
package com.lorromex.display;

/**
 * Updates playback range based on settings or player state.
 */
class PlaybackRangeUpdater implements Runnable
{
    final PlaybackRequest request;

    PlaybackRangeUpdater(PlaybackRequest request)
    {
        this.request = request;
    }

    public void run()
    {
        // In exact mode the end is controller.endTime capped at the duration.
        long endTime = Math
                .min(request.exact ? request.controller.endTime
                        : request.controller.duration,
                request.controller.duration);

        // Otherwise the end is rounded up to a whole minute: a duration of 150000 ms gives 120000
        // + 60000 = 180000, while 120000 stays 120000 and 45000 stays 45000.
        if (!request.exact)
        {
            endTime = (request.controller.duration / 60000 * 60000);

            if (request.controller.duration % 60000 == 0 || request.controller.duration < 60000)
            {
                if (request.controller.duration < 60000)
                {
                    endTime = request.controller.duration;
                }
            }
            else if (request.controller.duration > 60000)
            {
                endTime += 60000;
            }
        }

        // The start is capped at the duration as well.
        final long startTime = Math.min(request.controller.startTime, request.controller.duration);
        request.playback.setRange(request.controller.formatTime(startTime, request.exact),
                request.controller.formatTime(endTime, request.exact),
                request.controller.formatClock(endTime, request.exact));
        request.controller.renderImage();
        request.controller.window.repaint();
    }
}

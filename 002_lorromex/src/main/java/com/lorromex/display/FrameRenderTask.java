/*
 * Runnable that draws one captured image with its screencast display state into a webcam preview
 * window, then reports completion through frameRendered.
 */
package com.lorromex.display;

import java.awt.image.BufferedImage;

@SuppressWarnings("StatementWithEmptyBody")
class FrameRenderTask implements Runnable
{
    final BufferedImage image;
    final ScreencastFrameDisplay.State state;
    final WebcamPreviewWindow display;

    FrameRenderTask(WebcamPreviewWindow view, BufferedImage image, ScreencastFrameDisplay.State state)
    {
        this.display = view;
        this.image = image;
        this.state = state;
    }

    public void run()
    {
        try
        {
            WebcamPreviewWindow.renderFrame(this.display, this.image, this.state);
        }
        catch(Exception e)
        {
        }

        // Reached even when renderFrame throws an Exception, since it is caught above.
        this.display.frameRendered();
    }
}

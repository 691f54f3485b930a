/*
 * Runnable whose run does nothing; it only keeps a slider reference.
 */
package com.lorromex.display;

class NoOpTask implements Runnable
{

    final PositionSliderBar target;

    NoOpTask(PositionSliderBar positionslider)
    {
        target = positionslider;
    }

    public void run()
    {
    }
}

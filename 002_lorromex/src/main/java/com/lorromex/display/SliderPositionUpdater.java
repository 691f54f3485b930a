/*
 * Runnable that refreshes the text of every position slider and position time item with formatted
 * current and playable times, then redraws the controls if any item was updated.
 */
package com.lorromex.display;

import java.util.Iterator;

class SliderPositionUpdater implements Runnable
{
	final PlaybackTimeListener listener;

	SliderPositionUpdater(PlaybackTimeListener listener)
	{
		this.listener = listener;
	}

	public void run()
    {
        if(this.listener.display.items == null)
        {
            return;
        }
        boolean changed = false;
        Iterator iterator = this.listener.display.items.iterator();
        while(iterator.hasNext())
        {
            DisplayItem item = (DisplayItem) iterator.next();
            if(item.getType().equals("PositionSlider") || (item.getType().equals("PositionTime")))
            {
                item.setText(this.listener.display.formatCurrent(this.listener.display.currentMS, item),
                        this.listener.display.formatTotal((this.listener.display.durationMS - this.listener.display.leadInMS) - this.listener.display.trimLengthMS, item));
                changed = true;
            }
        }
        if(changed)
        {
            // The buffer is rebuilt before the controls panel is painted straight onto its own
            // graphics, outside the normal repaint queue.
            this.listener.display.renderBuffer();
            this.listener.display.controlsPanel.paint(this.listener.display.controlsPanel.getGraphics());
        }


    }
}

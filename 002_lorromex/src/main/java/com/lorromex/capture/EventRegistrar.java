/*
 * Registration hook that binds an event name to a display item.
 */
package com.lorromex.capture;

import com.lorromex.display.DisplayItem;

public interface EventRegistrar {
    public void register(String eventName, DisplayItem item);
}

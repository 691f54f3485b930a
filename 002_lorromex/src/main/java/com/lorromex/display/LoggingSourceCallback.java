/*
 * Wraps an ActionCallback: it logs a debug line naming the clicked item, then passes the call on
 * unchanged.
 */
package com.lorromex.display;

import com.lorromex.common.Log;

class LoggingSourceCallback
    implements ActionCallback
{

    final DisplayItem source;
    final ActionCallback delegate;

    LoggingSourceCallback(DisplayItem source1, ActionCallback sourcecallback)
    {
        source = source1;
        delegate = sourcecallback;
    }

    public void handle(DisplayItem source1)
    {
        // Logs the item stored at construction, not the argument; the delegate receives the
        // argument.
        Log.debug((Object) ("==== " + source.getName() + " (type:" + source.getType() + ") clicked"));
        delegate.handle(source1);
    }
}

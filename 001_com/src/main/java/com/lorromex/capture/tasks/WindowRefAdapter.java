/*
 * Holds a CaptureTask as a CaptureCallback; declares no methods of its own.
 */
package com.lorromex.capture.tasks;

import com.lorromex.capture.CaptureCallback;

class WindowRefAdapter
    implements CaptureCallback
{
    final CaptureTask owner;

    WindowRefAdapter(CaptureTask owner)
    {
        this.owner = owner;
    }
}

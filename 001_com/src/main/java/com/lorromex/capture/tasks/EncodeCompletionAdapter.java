/*
 * Wraps an EncodeCompletionListener as the encode callback handed to CloudUploads; it declares no
 * methods.
 */
package com.lorromex.capture.tasks;

import com.lorromex.EncodeCompletionCallback;

class EncodeCompletionAdapter
    implements EncodeCompletionCallback
{
    final EncodeCompletionListener owner;

    EncodeCompletionAdapter(EncodeCompletionListener owner)
    {
        this.owner = owner;
    }
}

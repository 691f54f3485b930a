/*
 * Wraps an EncodeCompletionListener as the upload result callback given to CloudUploads; declares
 * no methods.
 */
package com.lorromex.capture.tasks;

import com.lorromex.UploadResultCallback;

class UploadResultAdapter
    implements UploadResultCallback
{
    final EncodeCompletionListener owner;

    UploadResultAdapter(EncodeCompletionListener owner)
    {
        this.owner = owner;
    }
}

/*
 * Implements CaptureCallback while keeping a reference to the EncodeCompletionHandler that created
 * it.
 */
package com.lorromex.capture.tasks;

import com.lorromex.CaptureCallback;

class EncodeListenerAdapter implements CaptureCallback
{
	final EncodeCompletionHandler owner;

	EncodeListenerAdapter(EncodeCompletionHandler owner)
	{
		this.owner = owner;
	}
}

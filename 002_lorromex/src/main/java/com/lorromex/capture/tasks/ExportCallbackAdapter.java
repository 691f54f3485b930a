/*
 * Implements UploadHandler while keeping a reference to the EncodeCompletionHandler that created
 * it.
 */
package com.lorromex.capture.tasks;

import com.lorromex.UploadHandler;

class ExportCallbackAdapter implements UploadHandler
{
	final EncodeCompletionHandler owner;

	ExportCallbackAdapter(EncodeCompletionHandler owner)
	{
		this.owner = owner;
	}
}

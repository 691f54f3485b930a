/*
 * Marks Runnable work as an encode job; adds no methods.
 */
package com.lorromex.capture.tasks;

public interface EncodeJob
    extends Runnable
{
}

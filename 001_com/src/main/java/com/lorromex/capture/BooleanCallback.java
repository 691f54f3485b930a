/*
 * Declares a callback that receives one boolean result.
 */
package com.lorromex.capture;

public abstract interface BooleanCallback
{
  public abstract void onResult(boolean paramBoolean);
}

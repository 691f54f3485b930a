/*
 * Callback contract for elapsed-time updates and the final decision to save or discard.
 */
package com.lorromex.common;

public interface ProgressListener {

  void onTimeChanged(long trimmedDurationTotalMilliseconds);

  void onSaveOrDiscard(boolean saveIt);
}

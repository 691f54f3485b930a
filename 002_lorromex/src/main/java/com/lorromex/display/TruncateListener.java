/*
 * Single-method callback that receives a DisplayItem through onTruncate.
 */
package com.lorromex.display;

public interface TruncateListener {

  void onTruncate(DisplayItem item);

}

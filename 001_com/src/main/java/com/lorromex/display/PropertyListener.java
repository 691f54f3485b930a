/*
 * Callback that receives a changed property's name and its new value.
 */
package com.lorromex.display;

public interface PropertyListener {
  void onPropertyChanged(String property, Object value);
}

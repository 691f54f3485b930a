package com.lorromex;

public interface KeyStateListener
{
  /**
   * Called with the key code, whether it went down or up, and the modifier states.
   */
  void onKeyState(final int keyCode, boolean pressed, boolean isShift, boolean isCtrl);
}

package com.lorromex.common;

import java.awt.Rectangle;

/**
 * Callbacks for the pointer entering an item, given its id and bounds, and leaving it.
 */
public interface HoverListener
{
  void onEnter(String id,Rectangle b);
  void onExit();
}

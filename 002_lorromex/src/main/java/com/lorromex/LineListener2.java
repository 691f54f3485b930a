package com.lorromex;

import java.awt.Rectangle;

public interface LineListener2
{
  /**
   * The region whose bounds define which pointer positions are recorded.
   */
  Rectangle getBounds();
}

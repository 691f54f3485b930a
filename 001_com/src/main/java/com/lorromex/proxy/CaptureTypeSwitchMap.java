/*
 * Maps each CaptureType constant's ordinal to a fixed case number from 1 to 3 for switching on
 * capture type. Each assignment sits in its own try, so a missing constant leaves only its slot
 * unset.
 */
package com.lorromex.proxy;

import com.lorromex.proxy.Capture.CaptureType;

class CaptureTypeSwitchMap {
    /**
     * Sized by values().length so every ordinal has a slot, and any slot not assigned stays 0.
     */
    static final int $SwitchMap$com$lorromex$common$Capture$CaptureType[] = new int[CaptureType.values().length];
  
    static
    {
      try
      {
        $SwitchMap$com$lorromex$common$Capture$CaptureType[CaptureType.audio.ordinal()] = 1;
      } catch (NoSuchFieldError localNoSuchFieldError1) {}
      try
      {
        $SwitchMap$com$lorromex$common$Capture$CaptureType[CaptureType.video.ordinal()] = 2;
      } catch (NoSuchFieldError localNoSuchFieldError2) {}
      try
      {
        $SwitchMap$com$lorromex$common$Capture$CaptureType[CaptureType.audiovideo.ordinal()] = 3;
      } catch (NoSuchFieldError localNoSuchFieldError3) {}
    }
}

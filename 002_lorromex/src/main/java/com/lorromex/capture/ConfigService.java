package com.lorromex.capture;

/**
 * Holder of the webcam state that capture settings remember between sessions.
 */
public class ConfigService {

  /**
   * Stored by ordinal (Preferences), so the order of the constants must stay.
   */
  public enum LastWebCamState {
    Off, WebCamOnly, WebCamPlusScreen
  }
}

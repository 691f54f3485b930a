/*
 * Holds one static enabled switch that callers set through setEnabled.
 */
package com.lorromex.display;

public class FeatureFlags {
  private static boolean enabled;

  public static void setEnabled(boolean value) {
    enabled = value;
  }
}

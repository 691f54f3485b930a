package com.lorromex.capture;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Stored capture settings: region, file name, flags, size, label, webcam state and location.
 */
public interface CaptureSettings {

  public Rectangle getRegion();

  public void setRegion(Rectangle region);

  public String getFileName();

  public void setFileName(String fileName);

  public boolean isEnabledFlag();

  public void setEnabledFlag(boolean enabledFlag);

  /**
   * Gives back the stored value, or defaultValue when none is stored.
   */
  public int getIntSetting(int defaultValue);

  public void setIntSetting(int value);

  public boolean isOption();

  public boolean isActive();

  /**
   * Gives the stored size, with dim as the fallback.
   */
  public Dimension getSizeFor(Dimension dim);

  public void setSize(Dimension size);

  public String getLabel();

  public void setLabel(String label);

  public ConfigService.LastWebCamState getWebCamState();

  public void setWebCamState(ConfigService.LastWebCamState wcState);

  public Point getLocation();
  
  public void setLocation(Point location);
  
  public boolean isVisible();

  // The names the recording controls use.

  public default String getSelectedMic() { return getFileName(); }

  public default void setSelectedMic(String mic) { setFileName(mic); }

  public default String getSelected() { return getFileName(); }

  public default void setWebcamSize(Dimension size) { setSize(size); }

  /** Keeps the region of the given component (the capture area). */
  public default void updateSize(java.awt.Component area) { setRegion(area.getBounds()); }
}

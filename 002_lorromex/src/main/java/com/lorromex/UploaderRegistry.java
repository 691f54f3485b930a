/*
 * Keeps one uploader Handler per specification string, created on first request from uploaderClass
 * through its no-argument constructor. Without a class set it returns null, and a failed creation
 * becomes a RuntimeException.
 */
package com.lorromex;

import java.util.HashMap;
import java.util.Map;

public class UploaderRegistry {
  private static Map instances = new HashMap();
  private static Class uploaderClass;
  private static String uploaderName;

  public static String getUploaderName() {
    return uploaderName;
  }

  public static Handler getUploader(String specification) {
    if (uploaderClass == null)
      return null;
    if (instances.containsKey(specification))
      return (Handler) instances.get(specification);
    try {
      Handler h = (Handler) uploaderClass.newInstance();
      instances.put(specification, h);
      return h;
    } catch (Exception ex) {
      throw new RuntimeException("Failed to create instance of custom uploader: " + uploaderClass);
    }
  }

  public static Marker createDefaultStore() {
    // A new instance on every call, unlike the cached uploaders.
    return new DefaultImpl();
  }
}

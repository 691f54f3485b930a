package com.lorromex.proxy;

/**
 * Response codes passed back to callers.
 */
enum ResponseCode {
  /**
   * This indicates a successful call.
   */
  OK,
  
  /**
   * Invalid parameter
   */
  INVALID_PARAMS, 
  
  /**
   * Output disk is full (capture or pause).
   */
  OUTPUT_DISK_FULL,
  
  /**
   * Tmp disk is full (capture or pause).
   */
  TEMP_DISK_FULL,
  
  /**
   * Stop capture was requested but output is not writeable (permission denied). 
   */
  OUTPUT_UNWRITABLE,
  
  /**
   * A state change was requested that is not allowed.
   */
  BAD_STATE_CHANGE,
  
  /**
   * An unexpected exception occured.
   */
  EXCEPTION,
  
  /**
   * The audio device failed during recording.
   */
  AUDIO_DEVICE_FAILED;
}

/*
 * Checked exception carrying a ResponseCode and the response text set by its constructor.
 */
package com.lorromex.proxy;

class ErrorResponseCode extends Exception {
  ResponseCode responseCode;
  String responseText = "";
  
  ErrorResponseCode(ResponseCode responseCode, String responseText) {
    this.responseCode = responseCode;
    this.responseText = responseText;
  }
  
}

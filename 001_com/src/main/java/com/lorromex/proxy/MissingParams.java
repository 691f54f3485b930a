/*
 * Checked exception carrying the list of missing parameters.
 */
package com.lorromex.proxy;

import java.util.List;

class MissingParams extends Exception {
  List missingParams;
  
  MissingParams(List missingParams) {
    this.missingParams = missingParams;
  }
  
}

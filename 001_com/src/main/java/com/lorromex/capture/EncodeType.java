/*
 * Lists the output formats; the lowercase names let lowercased type strings resolve through
 * valueOf.
 */
package com.lorromex.capture;

enum EncodeType
{
  flv, flvmp4, mp4, avi;
}

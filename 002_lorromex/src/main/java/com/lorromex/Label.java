/*
 * Plain holder of a text with its width and height.
 */
package com.lorromex;

public class Label {
  public String text;
  public int width, height;
}

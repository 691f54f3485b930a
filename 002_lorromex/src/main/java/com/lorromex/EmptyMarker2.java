/*
 * Declares an empty package-private class with no members.
 */
package com.lorromex;

class EmptyMarker2
{
  
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorromex.capture.tasks;

class EmptyMarker
{
}

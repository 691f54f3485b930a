/*
 * Declares a public interface that has no methods.
 */
package com.lorromex;

public interface Marker2
{

}

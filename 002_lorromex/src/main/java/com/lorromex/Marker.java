package com.lorromex;

/**
 * Marker type with no members.
 */
public interface Marker
{
}

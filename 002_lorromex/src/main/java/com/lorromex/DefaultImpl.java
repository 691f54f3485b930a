/*
 * Package-private final Marker implementation that adds no members of its own.
 */
package com.lorromex;

final class DefaultImpl implements Marker {
}

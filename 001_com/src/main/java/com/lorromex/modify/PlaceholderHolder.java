/*
 * An empty package-private class with no members or behaviour.
 */
package com.lorromex.modify;

class PlaceholderHolder {

}

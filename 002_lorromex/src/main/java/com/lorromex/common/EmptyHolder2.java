/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.lorromex.common;

class EmptyHolder2 {}

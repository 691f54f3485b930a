package com.lorromex;

/**
 * Declares no members.
 */
class EmptyPlaceholder {
}

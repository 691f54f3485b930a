package com.lorromex;

/**
 * Read-only indexed sequence of ints.
 */
public interface IndexedIntSource {
    int size();

    int valueAt(int index);
}

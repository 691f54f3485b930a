/*
 * Declares a start and stop pair of operations.
 */
package com.lorromex;

public interface Lifecycle {
    void start();
    void stop();
}

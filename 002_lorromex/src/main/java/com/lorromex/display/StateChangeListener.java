/*
 * Generic single-method callback that receives each new state value of type T.
 */
package com.lorromex.display;

public interface StateChangeListener<T> {
    void onStateChanged(T state);
}

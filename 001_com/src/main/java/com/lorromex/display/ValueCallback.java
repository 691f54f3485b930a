/*
 * Receives one value of any type; the implementation decides how to cast it.
 */
package com.lorromex.display;

public interface ValueCallback
{
    void accept(Object value);
}

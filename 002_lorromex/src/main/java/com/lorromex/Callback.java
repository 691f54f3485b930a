/*
 * Declares two notifications: one signalling a start, one carrying a text message.
 */
package com.lorromex;

public interface Callback {
    void onStart();
    void onMessage(String msg);
}

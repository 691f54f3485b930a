/*
 * Callback handed one integer level per call.
 */
package com.lorromex;

public interface LevelListener {
    public void onLevel(int level);
}

/*
 * Receives slider values; SliderChangeHandler calls only the int form.
 */
package com.lorromex.modify;

public interface ValueListener {
    public void onValueChanged(int value);

    public void onValueChanged(float value);
}

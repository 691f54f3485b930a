/*
 * Resets the DisplayContainer on each press, whichever button fired.
 */
package com.lorromex.display;

class ResetHandler implements Action
{
    final DisplayContainer controls;

    ResetHandler(DisplayContainer controls)
    {
        this.controls = controls;
    }

    @Override
    public void onAction(ToolbarButton selection)
    {
        controls.reset();
    }
}

/*
 * Reports every narration file name as applicable, whatever its value.
 */
package com.lorromex.modify;

public class AlwaysEnabledMod extends ModifierBase
{
    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return true;
    }
}

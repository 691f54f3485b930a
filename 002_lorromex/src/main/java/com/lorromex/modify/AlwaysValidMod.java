/*
 * Accepts every file name as applicable; offsets and time mapping stay at the base defaults.
 */
package com.lorromex.modify;

public class AlwaysValidMod extends ModifierBase
{
    @Override
    public boolean isApplicable( String narrationFileName )
    {
        return true;
    }
}

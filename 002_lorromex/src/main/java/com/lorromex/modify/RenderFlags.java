/*
 * Two static flags, false unless code in the package sets them, readable through getters.
 */
package com.lorromex.modify;

public class RenderFlags
{
    static boolean previewFlag = false;
    static boolean debugFlag = false;

    public static boolean getPreviewFlag()
    {
        return previewFlag;
    }

    public static boolean getDebugFlag()
    {
        return debugFlag;
    }
}

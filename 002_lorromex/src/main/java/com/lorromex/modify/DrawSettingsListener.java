/*
 * Receives width and opacity values chosen in the drawing options panel.
 */
package com.lorromex.modify;

public interface DrawSettingsListener
{
    void setWidth( int width );

    void setOpacity( float opacity );
}

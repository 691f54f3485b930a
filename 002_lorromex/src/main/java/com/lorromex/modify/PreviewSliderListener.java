/*
 * On each width slider change it updates the width label, repaints the preview, and passes the new
 * width to the panel's listener when one is set.
 */
package com.lorromex.modify;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PreviewSliderListener implements ChangeListener
{
    final DrawOptionsPanel owner;

    PreviewSliderListener( DrawOptionsPanel owner )
    {
        this.owner = owner;
    }

    public void stateChanged( ChangeEvent e )
    {
        owner.widthValue.setText( String.valueOf( owner.widthSlider.getValue() ) );

        owner.repaintPreview();
        if( owner.callback != null )
            owner.callback.setWidth( owner.widthSlider.getValue() );
    }
}

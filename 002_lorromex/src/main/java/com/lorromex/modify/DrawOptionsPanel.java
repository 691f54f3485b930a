/*
 * Builds a Swing panel for choosing a stroke width, with a preview label that draws a diagonal
 * line in the current color, width and opacity. The constructor first builds all components, then
 * seeds the sliders and value labels, then attaches listeners that update the labels, repaint the
 * preview and report changes to a DrawSettingsListener. The opacity row is built but hidden. The
 * "same settings" checkbox row is shown only when the caller passes a non-null choice.
 */
package com.lorromex.modify;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class DrawOptionsPanel
{
    /**
     * Package-private so the slider listeners can read the sliders and write the matching value
     * labels.
     */
    JSlider widthSlider;
    JSlider opacitySlider;
    private JPanel panel;
    JLabel widthValue;
    JLabel opacityValue;
    private JLabel preview;
    private JLabel opacityCaption;
    private JCheckBox sameSettingsBox;
    private JPanel checkBoxPanel;
    /**
     * Stroke color used by the preview; setColor changes it and repaints.
     */
    Color color;

    /**
     * May be null; the width listener checks it before reporting a change.
     */
    DrawSettingsListener callback;

    public DrawOptionsPanel( int width, float opacity, Color color, Boolean sameSettings, DrawSettingsListener callback )
    {
        // Must run first, because it creates every component the following lines touch.
        $$$setupUI$$$();

        this.color = color;
        this.callback = callback;

        // The label reads the slider back rather than the argument, so a width below the slider's
        // minimum of 1 shows as 1.
        widthSlider.setValue( width );
        widthValue.setText( String.valueOf( widthSlider.getValue() ) );
        // Opacity is kept as whole percent, e.g. 0.5f becomes 50 and shows as "50%".
        opacitySlider.setValue( (int) (opacity * 100) );
        opacityValue.setText( String.valueOf( opacitySlider.getValue() ) + "%" );

        // Listeners are added after seeding, so the setValue calls above do not notify the
        // callback.
        widthSlider.addChangeListener( new PreviewSliderListener( this ) );
        opacitySlider.addChangeListener( new ZoomSliderListener( this ) );

        // Only the controls are hidden; the opacity slider's value still sets the preview's alpha.
        opacityCaption.setVisible( false );
        opacitySlider.setVisible( false );
        opacityValue.setVisible( false );
        // A null choice hides the whole checkbox row, and isUseSameSettings then reports false
        // because the box was never selected.
        if (sameSettings == null)
            checkBoxPanel.setVisible( false );
        else
            sameSettingsBox.setSelected( sameSettings );
    }

    public JPanel getPanel()
    {
        return panel;
    }

    /**
     * Color has no listener of its own, so the preview is repainted here.
     */
    public void setColor( Color color )
    {
        this.color = color;
        repaintPreview();
    }

    /**
     * Goes through the slider, so the width listener updates the label, repaints and notifies the
     * callback.
     */
    public void setWidth( int width )
    {
        widthSlider.setValue( width );
    }

    /**
     * Truncates to percent, e.g. 0.5f becomes 50; the change reaches the opacity slider's
     * listener.
     */
    public void setOpacity( float opacity )
    {
        opacitySlider.setValue( (int) (opacity * 100f) );
    }

    public int getWidth()
    {
        return widthSlider.getValue();
    }

    public Color getColor()
    {
        return color;
    }

    public boolean isUseSameSettings()
    {
        return sameSettingsBox.isSelected();
    }

    /**
     * The null check covers calls made before createPreview has run.
     */
    final void repaintPreview()
    {
        if( preview != null )
            preview.repaint();
    }

    /**
     * Called at the start of setup, because the layout code places this label.
     */
    private void createPreview()
    {
        preview = new JLabel()
        {
            @Override
            public void paint( Graphics g )
            {
                if( g == null )
                    return;

                super.paint( g );

                Graphics2D g2 = (Graphics2D)g;
                g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                // Alpha is the slider percent as a fraction, e.g. 50 gives 0.5, blended over what
                // the label already painted.
                g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, opacitySlider.getValue() / 100f ) );

                g2.setColor( color );
                // Round caps and joins keep thick strokes smooth at the ends.
                g2.setStroke( new BasicStroke( widthSlider.getValue(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND) );
                // Draws bottom-left to top-right with a 10 pixel margin, e.g. a 150 by 100 label
                // gets a line from (10,90) to (140,10).
                g2.drawLine( 10, getSize().height-10, getSize().width-10, 10 );
            }
        };
    }

    /**
     * Layout built in code: the preview on the left, and on the right a six-row column of width
     * slider, width caption, opacity slider, opacity caption, checkbox row and a bottom spacer.
     */
    private void $$$setupUI$$$()
    {
        createPreview();

        panel = new JPanel();
        panel.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
        panel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), null, 0, 0, null, null ) );
        final JPanel panel1 = new JPanel();
        panel1.setLayout( new GridLayoutManager( 1, 1, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
        panel.add( panel1, new GridConstraints( 0, 0, 1, 1, 0, 3, 3, 3, null, null, null ) );
        final JLabel label1 = preview;
        label1.setText( "" );
        label1.setHorizontalAlignment( 0 );
        // The preview's minimum and preferred size are both fixed at 150 by 100.
        panel1.add( label1, new GridConstraints( 0, 0, 1, 1, 0, 0, 0, 0, new Dimension( 150, 100 ), new Dimension( 150, 100 ), null ) );
        final JPanel panel2 = new JPanel();
        panel2.setLayout( new GridLayoutManager( 6, 1, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
        panel.add( panel2, new GridConstraints( 0, 1, 1, 1, 0, 3, 3, 3, null, null, null ) );
        final JSlider slider1 = new JSlider();
        widthSlider = slider1;
        slider1.setPaintTrack( true );
        slider1.setPaintTicks( false );
        // A minimum of 1 keeps the stroke width from reaching zero.
        slider1.setMinimum( 1 );
        slider1.setPaintLabels( false );
        slider1.setValueIsAdjusting( false );
        panel2.add( slider1, new GridConstraints( 0, 0, 1, 1, 8, 1, 6, 0, null, null, null ) );
        final Spacer spacer1 = new Spacer();
        panel2.add( spacer1, new GridConstraints( 5, 0, 1, 1, 0, 2, 1, 6, null, null, null ) );
        final JSlider slider2 = new JSlider();
        opacitySlider = slider2;
        slider2.setPaintTicks( false );
        slider2.setPaintLabels( false );
        panel2.add( slider2, new GridConstraints( 2, 0, 1, 1, 8, 1, 6, 0, null, null, null ) );
        final JPanel panel3 = new JPanel();
        panel3.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
        panel2.add( panel3, new GridConstraints( 1, 0, 1, 1, 0, 3, 3, 3, null, null, null ) );
        final JLabel label2 = new JLabel();
        label2.setText( "Width" );
        panel3.add( label2, new GridConstraints( 0, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );
        final JLabel label3 = new JLabel();
        widthValue = label3;
        // Placeholder text that the constructor replaces right after setup.
        label3.setText( "0" );
        panel3.add( label3, new GridConstraints( 0, 1, 1, 1, 4, 0, 0, 0, null, null, null ) );
        final JPanel panel4 = new JPanel();
        panel4.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
        panel2.add( panel4, new GridConstraints( 3, 0, 1, 1, 0, 3, 3, 3, null, null, null ) );
        final JLabel label4 = new JLabel();
        opacityCaption = label4;
        label4.setText( "Opacity" );
        panel4.add( label4, new GridConstraints( 0, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );
        final JLabel label5 = new JLabel();
        opacityValue = label5;
        label5.setText( "0" );
        panel4.add( label5, new GridConstraints( 0, 1, 1, 1, 4, 0, 0, 0, null, null, null ) );
        final JPanel panel5 = new JPanel();
        checkBoxPanel = panel5;
        panel5.setLayout( new GridLayoutManager( 1, 1, new Insets( 5, 0, 0, 0 ), -1, -1, false, false ) );
        panel2.add( panel5, new GridConstraints( 4, 0, 1, 1, 0, 3, 3, 3, null, null, null ) );
        final JCheckBox checkBox1 = new JCheckBox();
        sameSettingsBox = checkBox1;
        checkBox1.setText( "Use same settings for all draw tools" );
        panel5.add( checkBox1, new GridConstraints( 0, 0, 1, 1, 8, 0, 3, 0, null, null, null ) );
    }
}

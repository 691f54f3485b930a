/*
 * Builds a Swing form for draw tool settings: a line preview on the left, and on the right width
 * and opacity sliders with value labels and a "same settings for all" checkbox. The constructor
 * builds the layout, loads the starting values and only then attaches the slider listeners. The
 * preview label paints a diagonal line with the current colour, the size slider's width and the
 * opacity slider's alpha. The opacity controls are hidden but still set the preview's alpha.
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

public class DrawColorOptionsPanel {
	private JPanel rootPanel;
	/**
	 * The sliders and value labels are package-private so the listener classes can read and update
	 * them.
	 */
	JSlider sizeSlider;
	private JCheckBox sameForAllCheck;
	private JLabel opacityLabel;
	private JLabel previewLabel;
	private JPanel sameForAllPanel;
	JSlider opacitySlider;
	/**
	 * The colour used by the preview line. It is set only by the constructor and setColor.
	 */
	Color color;
	/**
	 * Receives value changes. It may be null, and OpacitySliderListener checks for that before
	 * calling it.
	 */
	ValueListener listener;
	JLabel sizeValueLabel;
	JLabel opacityValueLabel;

	/**
	 * Builds the form layout.
	 */
	private void setupUI() {
		// This must run first because it creates previewLabel, which is configured and added
		// below.
		createUIComponents();
		rootPanel = new JPanel();
		// One row and two columns: the preview in column 0 and the options in column 1.
		rootPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		rootPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null));
		JPanel previewPanel = new JPanel();
		previewPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
		rootPanel.add(previewPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		previewLabel.setHorizontalAlignment(0);
		previewLabel.setText("");
		// The preview's minimum and preferred size are fixed at 150x100.
		previewPanel.add(previewLabel,
				new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, new Dimension(150, 100),
						new Dimension(150, 100), null, 0, false));
		JPanel optionsPanel = new JPanel();
		// Six rows from top to bottom: size slider, size labels, opacity slider, opacity labels,
		// checkbox, and a spacer that takes up the remaining height.
		optionsPanel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1));
		rootPanel.add(optionsPanel, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		sizeSlider = new JSlider();
		// The width cannot go below 1. The sliders keep JSlider's default maximum of 100, which
		// suits the opacity percentage.
		sizeSlider.setMinimum(1);
		sizeSlider.setPaintLabels(false);
		sizeSlider.setPaintTicks(false);
		sizeSlider.setPaintTrack(true);
		sizeSlider.setValueIsAdjusting(false);
		optionsPanel.add(sizeSlider, new GridConstraints(0, 0, 1, 1, 8, 1, 4, 0, null, null, null, 0, false));
		optionsPanel.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 4, null, null, null, 0, false));
		opacitySlider = new JSlider();
		opacitySlider.setPaintLabels(false);
		opacitySlider.setPaintTicks(false);
		optionsPanel.add(opacitySlider, new GridConstraints(2, 0, 1, 1, 8, 1, 4, 0, null, null, null, 0, false));
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		optionsPanel.add(sizePanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		JLabel sizeLabel = new JLabel();
		sizeLabel.setText("Width");
		sizePanel.add(sizeLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null, 0, false));
		sizeValueLabel = new JLabel();
		sizeValueLabel.setText("0");
		sizePanel.add(sizeValueLabel, new GridConstraints(0, 1, 1, 1, 4, 0, 0, 0, null, null, null, 0, false));
		JPanel opacityPanel = new JPanel();
		opacityPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
		optionsPanel.add(opacityPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		opacityLabel = new JLabel();
		opacityLabel.setText("Opacity");
		opacityPanel.add(opacityLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null, 0, false));
		opacityValueLabel = new JLabel();
		opacityValueLabel.setText("0");
		opacityPanel.add(opacityValueLabel, new GridConstraints(0, 1, 1, 1, 4, 0, 0, 0, null, null, null, 0, false));
		sameForAllPanel = new JPanel();
		sameForAllPanel.setLayout(new GridLayoutManager(1, 1, new Insets(5, 0, 0, 0), -1, -1));
		optionsPanel.add(sameForAllPanel, new GridConstraints(4, 0, 1, 1, 0, 3, 3, 3, null, null, null, 0, false));
		sameForAllCheck = new JCheckBox();
		sameForAllCheck.setText("Use same settings for all draw tools");
		sameForAllPanel.add(sameForAllCheck, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null, 0, false));
	}

	public JPanel getPanel() {
		return rootPanel;
	}

	/**
	 * sameForAll may be null, which hides the checkbox. opacity is a fraction from 0 to 1.
	 */
	public DrawColorOptionsPanel(int size, float opacity, Color color, Boolean sameForAll, ValueListener listener) {
		setupUI();
		this.color = color;
		this.listener = listener;

		sizeSlider.setValue(size);
		sizeValueLabel.setText(String.valueOf(sizeSlider.getValue()));
		// The fraction is scaled to a percentage and truncated, so 0.75 becomes 75 and 0.555
		// becomes 55.
		opacitySlider.setValue((int) (opacity * 100));
		opacityValueLabel.setText(String.valueOf(opacitySlider.getValue()) + "%");

		// The listeners are attached after the starting values are set, so loading those values
		// does not trigger them.
		sizeSlider.addChangeListener(new SliderChangeHandler(this));
		opacitySlider.addChangeListener(new OpacitySliderListener(this));

		// Only the opacity controls are hidden. The slider still holds the value the preview uses
		// for alpha.
		opacityLabel.setVisible(false);
		opacitySlider.setVisible(false);
		opacityValueLabel.setVisible(false);

		// The null check comes before unboxing. A hidden checkbox stays unselected, so
		// isSameForAll returns false.
		if (sameForAll == null) {
			sameForAllPanel.setVisible(false);
		} else {
			sameForAllCheck.setSelected(sameForAll);
		}
	}

	public void setColor(Color color) {
		this.color = color;
		repaintPreview();
	}

	/**
	 * Setting the value on the slider runs the registered change listener whenever the value
	 * actually changes, just as a drag would.
	 */
	public void setWidth(int width) {
		sizeSlider.setValue(width);
	}

	public void setOpacity(float opacity) {
		opacitySlider.setValue((int) (opacity * 100));
	}

	/**
	 * Returns the stroke width chosen on the size slider, not a component width.
	 */
	public int getWidth() {
		return sizeSlider.getValue();
	}

	public Color getColor() {
		return color;
	}

	public boolean isSameForAll() {
		return sameForAllCheck.isSelected();
	}

	/**
	 * Repaints the preview if applicable.
	 */
	final void repaintPreview() {
		if (previewLabel != null) {
			previewLabel.repaint();
		}
	}

	/**
	 * Creates a custom JLabel for drawing a line as a preview.
	 */
	private void createPreview() {
		previewLabel = new JLabel() {
			@Override
			public void paint(Graphics graphics) {
				if (graphics == null) {
					return;
				}
				super.paint(graphics);
				Graphics2D g2d = (Graphics2D) graphics;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Alpha is the percentage divided by 100, so 75 gives 0.75. The stroke is as wide
				// as the size value, with round caps and joins.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacitySlider.getValue() / 100f));
				g2d.setColor(color);
				g2d.setStroke(new BasicStroke(sizeSlider.getValue(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				// The line runs from bottom-left to top-right, inset 10 px. On a 150x100 label it
				// goes from (10,90) to (140,10).
				g2d.drawLine(10, getSize().height - 10, getSize().width - 10, 10);
			}
		};
	}

	private void createUIComponents() {
		createPreview();
	}
}

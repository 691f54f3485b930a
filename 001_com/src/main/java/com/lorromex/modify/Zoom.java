/*
 * A serializable rectangle copied from the one passed in, with an extra m_animateMS field that
 * starts at 0.
 */
package com.lorromex.modify;

import java.awt.Rectangle;
import java.io.Serializable;

public class Zoom extends Rectangle implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_animateMS = 0;

	public Zoom(Rectangle rect) {
		super(rect);
	}

}

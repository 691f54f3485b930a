package com.lorromex;

import com.lorromex.common.StoredImage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * Serializable, so changing fields affects stored annotations.
 */
public class Annotation implements Serializable {
	private static final long serialVersionUID = 1L;

	public Annotation$Type type;
	public Color color;
	public float opacity;
	public int width;
	public Point[] points;
	public Rectangle zoom;
	public StoredImage image;
	
	/**
	 * Line-style annotations carry exactly two points, the start and the end.
	 */
	public static Annotation ofLine(Annotation$Type type, Color color, int width, float opacity, Point a, Point b) {
		return new Annotation(type, color, width, opacity, new Point[] { a, b });
	}
	public static Annotation ofEnd() {
		return new Annotation(Annotation$Type.end);
	}
	public static Annotation ofClear() {
		return new Annotation(Annotation$Type.clear);
	}
	public static Annotation ofZoom(Rectangle zoom) {
		Annotation ann = new Annotation(Annotation$Type.zoom);
		ann.zoom = zoom;
		return ann;
	}
	/**
	 * Undo keeps the image to restore and puts its offset as the only point.
	 */
	public static Annotation ofUndo(BufferedImage image, Point offset) {
		Annotation ann = new Annotation(Annotation$Type.undo);
		ann.points = new Point[] { offset };
		ann.image = new StoredImage(image);
		
		return ann;
	}
	
	/**
	 * Leaves color, width, points and opacity unset; opacity defaults to 0.
	 */
	public Annotation(Annotation$Type type) {
		this.type = type;
	}
	public Annotation(Annotation$Type type, Color color, int width, float opacity, Point[] points) {
		this.type = type;
		this.color = color;
		this.width = width;
		this.opacity = opacity;
		this.points = points;
	}
	
	/**
	 * The prior composite is restored so this annotation's opacity doesn't leak into later
	 * painting.
	 */
	public void paint(Graphics2D graphics2d) {
		Composite old = graphics2d.getComposite();
		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.opacity));
		graphics2d.setColor(this.color);
		this.type.paint(this, graphics2d);
		graphics2d.setComposite(old);
	}
}

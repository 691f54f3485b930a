/*
 * Describes one recorded drawing step and paints it onto a Graphics2D. Static factories build
 * strokes and shapes from two points, markers with no geometry, and undo steps that carry saved
 * pixels with their offset. paint applies the step's opacity and color, then Type.paint chooses
 * what to draw from the enum value.
 */
package com.lorromex;

import com.lorromex.common.StoredImage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public class Annotation implements Serializable {
	private static final long serialVersionUID = 1L;

	public Type type;
	public Color color;
	public float opacity;
	public int width;
	/**
	 * Holds two entries for strokes and shapes and one entry (the paste offset) for undo; the
	 * marker factories leave it null, and Type.paint skips those.
	 */
	public Point[] points;
	public Rectangle zoom;
	public StoredImage image;
	
	public static Annotation ofLine(Type type, Color color, int width, float opacity, Point a, Point b) {
		return new Annotation(type, color, width, opacity, new Point[] { a, b });
	}
	public static Annotation ofEnd() {
		return new Annotation(Type.end);
	}
	public static Annotation ofClear() {
		return new Annotation(Type.clear);
	}
	public static Annotation ofZoom(Rectangle zoom) {
		Annotation ann = new Annotation(Type.zoom);
		ann.zoom = zoom;
		return ann;
	}
	/**
	 * Opacity is set to 1 because the field otherwise stays 0, and paint would then draw the saved
	 * pixels fully transparent.
	 */
	public static Annotation ofUndo(BufferedImage image, Point offset) {
		Annotation ann = new Annotation(Type.undo);
		ann.points = new Point[] { offset };
		ann.image = new StoredImage(image);
		ann.opacity = 1f;
		
		return ann;
	}
	
	public Annotation(Type type) {
		this.type = type;
	}
	public Annotation(Type type, Color color, int width, float opacity, Point[] points) {
		this.type = type;
		this.color = color;
		this.width = width;
		this.opacity = opacity;
		this.points = points;
	}
	
	public void paint(Graphics2D graphics2d) {
		// The caller's composite is put back afterwards so later drawing is not left at this
		// step's opacity.
		Composite old = graphics2d.getComposite();
		graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.opacity));
		graphics2d.setColor(this.color);
		this.type.paint(this, graphics2d);
		graphics2d.setComposite(old);
	}

	/**
	 * What an annotation is, and how it paints itself: strokes and shapes span points[0] (the
	 * anchor) to points[1]; undo puts back the stored pixels at points[0]; the others are markers
	 * that paint nothing (zoom, clear, end, shape start/end).
	 */
	public enum Type {
		free, line, arrow, box, oval, highlight, zoom, clear, undo, shapeStart, shapeEnd, end;

		void paint(Annotation a, Graphics2D g) {
			if (this == undo) {
				g.drawImage(a.image.toBufferedImage(), a.points[0].x, a.points[0].y, null);
				return;
			}
			if (a.points == null || a.points.length < 2) {
				return;
			}
			Point p = a.points[0];
			Point q = a.points[1];
			// Merging p and q into one rectangle lets box, oval and highlight work whichever way
			// the drag went: p=(30,40) and q=(10,50) give x=10, y=40, width 20, height 10.
			Rectangle r = new Rectangle(p);
			r.add(q);
			g.setStroke(new BasicStroke(a.width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			switch (this) {
			// A free step is a single segment, drawn the same way as a line.
			case free:
			case line:
				g.drawLine(p.x, p.y, q.x, q.y);
				break;
			case arrow:
				g.drawLine(p.x, p.y, q.x, q.y);
				double angle = Math.atan2(q.y - p.y, q.x - p.x);
				// Head length scales with stroke width but never drops below 10, so width 2 gives
				// 10 and width 5 gives 20. Each barb turns 150 degrees from the shaft, so p=(0,0),
				// q=(10,0) and head 10 put the barb ends at about (2,5) and (2,-5).
				int head = Math.max(10, a.width * 4);
				for (double side : new double[] { Math.PI * 5 / 6, -Math.PI * 5 / 6 }) {
					g.drawLine(q.x, q.y, q.x + (int) (head * Math.cos(angle + side)), q.y + (int) (head * Math.sin(angle + side)));
				}
				break;
			case box:
				g.drawRect(r.x, r.y, r.width, r.height);
				break;
			case oval:
				g.drawOval(r.x, r.y, r.width, r.height);
				break;
			case highlight:
				g.fillRect(r.x, r.y, r.width, r.height);
				break;
			default:
				break;
			}
		}
	}
}

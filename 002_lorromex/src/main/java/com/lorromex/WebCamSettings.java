/*
 * Stores the webcam overlay rectangle under the key area in a MediaPath for basePath plus .wc;
 * setArea saves immediately.
 */
package com.lorromex;

import com.lorromex.common.MediaPath;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class WebCamSettings
{
	public static Dimension getDefaultSize()
	{
		return new Dimension(320,240);
	}

	private MediaPath store;
	public WebCamSettings(String basePath)
	{
		this.store = new MediaPath(basePath + ".wc");
	}

	public Rectangle getArea(Dimension origSize)
	{
		Rectangle r = (Rectangle)store.get("area");
		if (r == null)
		{
		   //Default to bottom right
		   r = new Rectangle(new Point(origSize.width - getDefaultSize().width - 10,origSize.height - getDefaultSize().height - 10), getDefaultSize());
		}
		
		return r;
	}
	
	public void setArea(Rectangle rect)
	{
		store.set("area", new Rectangle(rect));
		store.save();
	}
}

package com.lorromex.display;

import com.lorromex.common.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Simple UI item appearing within a Display container. Usually an image. 
 */
public class DisplayItem {
	
	// ****************************** Fields ****************************** //
	
	private String name;
	/**
	 * Background states other than the base one may be null when their properties are absent.
	 */
	private DisplayProperties properties;
	private ImageRegion region;
	private Dimension size;
	private ImageSet background;
	private ImageSet hoverBackground;
	private ImageSet downBackground;
	private ImageSet disabledBackground;
	private ImageSet selectedBackground;
	private ImageSet toggleBackground;
	private ImageSet toggleHoverBackground;
	private ImageSet toggleDownBackground;
	private boolean hovered;
	private boolean pressed;
	private boolean selected;
	private boolean toggled;
	private boolean disabled;
	private ActionCallback action;
	private TruncateListener truncateListener;
	private Font font;
	private Color textColor;
	private String text;
	private ImageRegion textNudge;
	private int textWidth;
	private String type;
	private int minWidth;
	private String align;
	private ItemPainter decorator;
	private boolean keyFocused;
	private Point location;
	private SelectionListener tipListener;
	private String tooltip;
	private String toggleTooltip;
	private boolean tipDisabled;
	private String[] tooltipArgs = new String[0];
	
	// ****************************** Static Methods ****************************** //
	
	/**
	 * Returns 'true' if a display item with given name has been defined
	 */
	public static boolean isDefined(String name, DisplayProperties properties) {
		ImageSet background = properties.getBackground(name);
		return background != null;
	}
	
	/**
	 * Constructor
	 * @param name Display item name used to load properties.
	 */
	public DisplayItem(String name, DisplayProperties properties) {
		this.name = name;
		this.properties = properties;
		
		// define item type
		type = this.properties.getString(this.name, "type");
		
		// define all possible background image states
		background = this.properties.getBackground(this.name, true);
		// Hover, down and disabled fall back to the base background, while selected and toggle
		// have no fallback and may stay null.
		hoverBackground = this.properties.getBackground(this.name + ".hover", background);
		downBackground = this.properties.getBackground(this.name + ".down", background);
		disabledBackground = this.properties.getBackground(this.name + ".disabled", background);
		selectedBackground = this.properties.getBackground(this.name + ".selected");
		toggleBackground = this.properties.getBackground(this.name + ".toggle", false);
		// The toggle hover and toggle down states fall back to the toggle background, which itself
		// may be null.
		toggleHoverBackground = this.properties.getBackground(this.name + ".toggle.hover", toggleBackground);
		toggleDownBackground = this.properties.getBackground(this.name + ".toggle.down", toggleBackground);
		
		// define item font
		font = this.properties.getFont(this.name);
		
		// define item text color
		textColor = this.properties.getFontColor(this.name);
		
		// define item text alignment
		align = this.properties.getString(this.name, "align", "left");
		
		// define size as the background image size
		size = background.getDimension();
		
		// define absolute location
		region = this.properties.getPosition(this.name);
		
		// define if item has a text nudge transform
		textNudge = this.properties.getPosition(this.name + ".text.nudge");
		
		// define the item tooltip
		tooltip = this.properties.getString(this.name, "tooltip.text");
		
		// define the toggle tooltip
		toggleTooltip = this.properties.getString(this.name, "toggle.tooltip.text", tooltip);
		
		// process action class entry
		String actionClass = this.properties.getString(this.name, "action");
		if (actionClass != null) {
			try {
				// Action and decorator classes are loaded reflectively and need a public
				// no-argument constructor; any failure is rethrown as IllegalArgumentException.
				action = (ActionCallback)Class.forName(actionClass).newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to create action with class: " + actionClass, e);
			}
		}
		
		// process painter class entry
		String painterClass = this.properties.getString(this.name, "decorator");
		if (painterClass != null) {
			try {
				decorator = (ItemPainter)Class.forName(painterClass).newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to create decorator with class: " + painterClass, e);
			}
		}		
		
		// finally set any minimum width, as defined in properties
		String width = this.properties.getString(this.name, "width");
		if (width != null) {
			// Integer.valueOf throws NumberFormatException when the width property is not an
			// integer.
			setMinWidth(Integer.valueOf(width));
		}
	}
	
	// ****************************** Getters/Setters ****************************** //
	
	/**
	 * Sets a callback if the display item is a tip container
	 */
	public void setTipListener(SelectionListener tipListener) {
		this.tipListener = tipListener;
	}
	
	/**
	 * Disables tooltip display
	 */
	public void setTipDisabled(boolean disabled) {
		this.tipDisabled = disabled;
	}
	
	/**
	 * Enable and set tip text manually
	 */
	public void setTooltip(String tip) {
		this.tooltip = tip;
	}
	
	/**
	 * Returns the tip text
	 */
	public String getTooltip() {
		return tooltip;
	}
	
	/**
	 * Returns item background image
	 */
	public ImageSet getBackground() {
		return background;
	}
	
	/**
	 * Returns display item name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Return the type of display item.
	 */
	public String getType() {
		return type;
	}
	
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
		// The width only ever grows to the minimum and is never shrunk.
		size.width = Math.max(size.width, minWidth);
	}
	
	/**
	 * Sets the item text.
	 */
	public void setText(String... args) {
		// use convention to find the text value in properties
		this.text = properties.getText(this.name, args);
		
		// if null, bail
		if (text == null) return;
		
		// compute expected width of the text
		Graphics2D g = (Graphics2D)new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB).getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		Rectangle rbounds = metrics.getStringBounds(text, g).getBounds();
		textWidth = rbounds.width;
		
		// total width is text width plus background image widths
		int displayItemWidth = textWidth;
		if (background.getLeftImage() != null) 
			displayItemWidth += background.getLeftImage().getWidth(null);
		if (background.getRightImage() != null) 
			displayItemWidth += background.getRightImage().getWidth(null);
		
		// display item size is always the size of the largest image
		int w = Math.max(
				Math.max(displayItemWidth, background.getCenterImage().getWidth(null)),
				minWidth);
		// For example, 80 px of text with 10 px left and right caps gives 100, which is then
		// raised to the center image width or minWidth if either is larger.
		size.setSize(w, size.height);
	}
	
	
	/**
	 * Sets the items hovered state
	 */
	public void setHovered(boolean value) {
		hovered = value;
		
		if (tipListener != null && tooltip != null) {
			String tip = toggled ? toggleTooltip : tooltip;
			
			int i = 1;
			// Tooltip arguments fill the placeholders %1, %2 and so on in order; since tooltipArgs
			// starts out empty, nothing is replaced by default.
			for (String arg : tooltipArgs) {
				tip = tip.replace("%" + i, arg);
				i++;
			}
			
			// A hide call is sent whenever the item is unhovered or tips are disabled.
			if (value && !tipDisabled) {
				tipListener.onSelect(this, tip);
			} else {
				tipListener.onDeselect(this, tip);
			}
		}
	}
	
	/**
	 * Sets the pressed state
	 */
	public void setPressed(boolean value) {
		pressed = value;
	}
	
	/**
	 * Sets the selected state
	 */
	public void setSelected(boolean value) {
		selected = value;
	}
	
	/**
	 * Sets the toggle state, not a button
	 */
	public void setToggled(boolean value) {
		// Toggling only takes effect when a toggle background exists; size is swapped to that
		// background's size and is not restored when the toggle is cleared.
		toggled = value && toggleBackground != null;
		
		if (toggled) {
			size = toggleBackground.getDimension();
		}
	}
	
	/**
	 * Returns 'true' if the item currently has mouse hover focus
	 */
	public boolean isHovered() {
		return hovered;
	}
	
	/**
	 * Returns the pressed state
	 */
	public boolean isPressed() {
		return pressed;
	}
	
	/**
	 * Returns the selected state
	 */
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Returns 'true' if a handler is defined
	 */
	public boolean hasAction() {
		return action != null;
	}
	
	public void setAction(ActionCallback handler) {
		// A handler set here is wrapped in LoggingSourceCallback, unlike an action created from
		// properties.
		this.action = new LoggingSourceCallback(this, handler);
	}
	
	/**
	 * Returns 'true' if a truncate listener is defined
	 */
	public boolean hasTruncateListener() {
		return truncateListener != null;
	}
	
	/**
	 * Sets a listener to be notified when this display item is truncated.
	 */
	public void setTruncateListener(TruncateListener listener) {
		this.truncateListener = listener;
	}
	
	/**
	 * Returns the location of the top/left of display item 
	 */
	public Point getLocation() {
		return location;
	}
	
	/**
	 * Sets the location of the top/left of display item 
	 */
	public void setLocation(Point location) {
		this.location = location;
	}
	
	/**
	 * Sets a decorator 
	 */
	public void setDecorator(ItemPainter painter) {
		this.decorator = painter;
	}
	
	/**
	 * Returns the calculated size of display item 
	 */
	public Dimension getSize() {
		return size;
	}
	
	/**
	 * Returns 'true' if this item is currently keyboard focused
	 */
	public boolean isKeyFocused() {
		return keyFocused;
	}
	
	/**
	 * Sets the keyboard focused state
	 */
	public void setKeyFocused(boolean value) {
		this.keyFocused = value;
	}
	
	// ****************************** Actions ****************************** //
	
	/**
	 * Calls the action handler if one is defined.
	 */
	public void activate() {
		if (action != null) {
			if (EventQueue.isDispatchThread()) {
				// The action runs directly on the dispatch thread; otherwise it is queued on the
				// event queue, and only if queuing throws does it run on the current thread.
				runAction();
			} else {
				try {
					EventQueue.invokeLater(new ControlRefreshTask(this));
				} catch (Exception e) {
					Logger.warn((Object) "Failed to execute action in event queue so doing here.");
					runAction();
				}
			}
		}
	}
	
	/**
	 * Run action registered for this item, if any
	 */
	final void runAction() {
		try {
			// Exceptions thrown by an action are logged and do not propagate.
			action.handle(this);
		} catch (Exception e) {
			Logger.error("Failed to run action on item: " + name, e);
		}
	}
	
	/**
	 * Call the truncate listener if one is registered
	 */
	public void fireTruncate() {
		if (truncateListener != null) truncateListener.onTruncate(this);
	}
	
	/**
	 * Renders the display item
	 */
	public void paint(Graphics g) {
		// use the default normal background
		ImageSet image = toggled ? toggleBackground : background;
		
		// if hovered, use the appropriate state
		if (hovered) {
			// States are checked in order, and each later one overrides the earlier: pressed over
			// hovered, disabled over both, and selected over everything.
			image = toggled ? toggleHoverBackground : hoverBackground;
		}
		
		// if pressed, use the appropriate state
		if (pressed) {
			image = toggled ? toggleDownBackground : downBackground;
		}
		
		// if disabled, use the appropriate state
		if (disabled && disabledBackground != null) {
			// A state is overridden only when its background exists, except hover and down, which
			// always fall back to the base background.
			image = disabledBackground;
		}
		
		// always prefer selected 
		if (selected && selectedBackground != null) {
			image = selectedBackground;
		}
		
		// paint the background image
		image.paintFrame(g, 0, 0, size.width, size.height);
		
		// set the text font
		if (font != null) {
			g.setFont(font);
		}
		
		// paint the extras if defined, typically used to display overlays 
		if (decorator != null) {
			// The decorator paints after the background and before the text, so the text is drawn
			// on top of it.
			decorator.paint(this, g);
		}
		
		// paint text, if set
		if (text != null) {
			// get position to place the text at
			int baselineOffset = g.getFontMetrics().getAscent();
			int x = image.getLeftImage() != null ? image.getLeftImage().getWidth(null) : 0;
			if (align.equalsIgnoreCase("right")) {
				if (image.getRightImage() != null) {
					x = size.width - textWidth - image.getRightImage().getWidth(null);
				} else {
					x = size.width - textWidth;
				}
			} else if (align.equalsIgnoreCase("center")) {
				int w = size.width;
				if (image.getLeftImage() != null) w -= image.getLeftImage().getWidth(null);
				if (image.getRightImage() != null) w -= image.getRightImage().getWidth(null);
				x += (w - textWidth) / 2;
			}
			// Centers the text baseline vertically, then raises it by 2 px.
			int y = size.height - (size.height - baselineOffset) / 2 - 2;
			
			// paint the text color
			g.setColor(textColor);
			
			// nudge text, if adjust found
			if (textNudge != null) {
				x += textNudge.getX();
				y += textNudge.getY();
			}
			
			// draw the text at the computed position
			g.drawString(text, x, y);
		}
	}
	
	// ****************************** Names the controls use ****************************** //

	private boolean fillWidth;

	public String getKey() {
		return getName();
	}

	public ImageSet getSkin() {
		return background;
	}

	public ImageSet getImages() {
		return background;
	}

	public Dimension getItemSize() {
		return getSize();
	}

	public String getText() {
		return text;
	}

	public int getX() {
		return location != null ? location.x : 0;
	}

	public int getY() {
		return location != null ? location.y : 0;
	}

	public int getWidth() {
		return size.width;
	}

	public void setLabels(String... args) {
		setText(args);
	}

	public void setLines(String[] args) {
		setText(args);
	}

	public void addHandler(ActionCallback handler) {
		setAction(handler);
	}

	public void addHandler(ItemPainter painter) {
		setDecorator(painter);
	}

	public void addListener(ActionCallback handler) {
		setAction(handler);
	}

	public void setCallback(ActionCallback handler) {
		setAction(handler);
	}

	public void setPainter(ItemPainter painter) {
		setDecorator(painter);
	}

	public void click() {
		activate();
	}

	public boolean isClickable() {
		return hasAction();
	}

	public boolean isEnabled() {
		return !disabled;
	}

	public boolean isFillWidth() {
		return fillWidth;
	}

	/** An item that fills the width left over by the other items of its bar. */
	public void setFillWidth(boolean fillWidth) {
		this.fillWidth = fillWidth;
	}

	/** Sets the width outright, as a fill item needs. */
	public void setWidth(int width) {
		size.setSize(width, size.height);
	}

	public void addHandler(SelectionListener listener) {
		setTipListener(listener);
	}

	public void addHandler(TruncateListener listener) {
		setTruncateListener(listener);
	}

	/**
	 * Where the mouse last pressed, dragged or released the item, in item coordinates: the item's
	 * location, which the slider's handlers read.
	 */
	public Point getMousePoint() {
		return getLocation();
	}

	public void setMousePoint(Point point) {
		setLocation(point);
	}

	/** Whether the skin defines an item of that name. */
	public static boolean key(String name, DisplayProperties properties) {
		return isDefined(name, properties);
	}

	public static boolean exists(String name, DisplayProperties properties) {
		return isDefined(name, properties);
	}

	public void setX(int x) {
		location = new Point(x, getY());
	}

	public void setY(int y) {
		location = new Point(getX(), y);
	}

	private boolean opaque = true;

	/** Whether a painter drew the item in full (false: the item shows through). */
	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}

	public boolean isOpaque() {
		return opaque;
	}

	public void addListener(TruncateListener listener) {
		setTruncateListener(listener);
	}

	/** An item with a drag listener (the truncate listener) follows the mouse while pressed. */
	public boolean isDraggable() {
		return hasTruncateListener();
	}

	public void fireDragged() {
		fireTruncate();
	}

	/** A release on the item runs its action. */
	public void fireReleased() {
		activate();
	}
}

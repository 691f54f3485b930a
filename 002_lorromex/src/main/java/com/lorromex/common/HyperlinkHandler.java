package com.lorromex.common;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Handles hyperlink events for a text pane: shows tooltips for link titles, opens http links and
 * handles "label:" links. It also tracks mouse presses, because the HyperlinkEvent gives the element
 * of the link but no information about where on the screen the link is.
 */
class HyperlinkHandler extends LinkHandlerBase implements MouseListener, HyperlinkListener
{
	// If a user presses the mouse inside a hyperlink, drags it and releases it while still over the same
	// link, the click is forwarded to the other mouse listeners of the component.
	JTextPane textPane;
	/**
	 * Press location, used on release to tell a drag from a click in place.
	 */
	Point pressPoint;
	Element pressedElement;
	/**
	 * Link currently under the mouse, set on ENTERED and cleared on EXITED only if it is the same
	 * element.
	 */
	Element hoveredElement;

	// Constructs a new mouse listener associated with a pane containing hyperlinks
	HyperlinkHandler(JTextPane pane)
	{
		textPane = pane;
		// Mouse presses are routed through an adapter that calls back into this handler.
		textPane.addMouseListener(new HyperlinkHoverAdapter(this));
	}

	// Hovering over a link with a title shows a tooltip, http links are opened in the browser,
	// and links of the form label:name are passed on to FormUtils
	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		if (event.getEventType() == HyperlinkEvent.EventType.ENTERED)
		{
			hoveredElement = event.getSourceElement();
			String toolTipText = getLinkTitle(hoveredElement);
			if (toolTipText != null && FormUtils.linkTooltip != null)
			{
				Rectangle bounds = getElementBounds(hoveredElement);
				FormUtils.linkTooltip.show(toolTipText, bounds);
			}
		}
		else if (event.getEventType() == HyperlinkEvent.EventType.EXITED)
		{
			if (hoveredElement == event.getSourceElement())
				hoveredElement = null;
			if (FormUtils.linkTooltip != null)
				FormUtils.linkTooltip.hide();
		}
		else if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			if (FormUtils.linkTooltip != null)
				FormUtils.linkTooltip.hide();
			String description = event.getDescription();
			// Split on every colon, so "label:a:b" gives three tokens and is ignored by the label
			// branch.
			String toks[] = description.split(":");

			// Any description starting with "http" is opened, including https; a launch failure is
			// only logged.
			if (description.startsWith("http"))
			{
				try
				{
					BrowserLauncher.openUrl(event.getDescription());
				}
				catch (Exception e)
				{
					Logger.logError("Failed to launch url: " + event.getDescription());
				}
			}
			else if (toks[0].equals("label") && toks.length == 2)
				FormUtils.toggleElementButton(toks[1], (HTMLDocument) event.getSourceElement().getDocument());
		}
	}

	/**
	 * Returns the title of the link associated with this element
	 *
	 * @param element Element associated with link
	 * @return the link title or null if there is none
	 */
	private String getLinkTitle(Element element)
	{
		// Assumes the element carries an A tag attribute set; an element without one throws
		// NullPointerException here.
		AttributeSet attributes = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
		Enumeration names = attributes.getAttributeNames();

		while (names.hasMoreElements())
		{
			Object nextName = names.nextElement();
			// Attribute names are compared by string, ignoring case, because keys may be
			// HTML.Attribute objects or plain strings.
			if (nextName.toString().equalsIgnoreCase("title"))
				return attributes.getAttribute(nextName).toString();
		}

		return null;
	}

	/**
	 * Returns the screen bounds of the given element. This is only used for elements which are associated with hyperlinks.
	 *
	 * @param element element to get bounds for
	 * @return bounds, or null if they can not be determined
	 */
	private Rectangle getElementBounds(Element element)
	{
		try
		{
			// Transforms the start offset and ending offset of the element into pixel locations on the screen
			int startOffset = element.getStartOffset();
			int endOffset = element.getEndOffset();

			Rectangle startRect = textPane.modelToView(startOffset);
			Rectangle endRect = textPane.modelToView(endOffset);

			Point pt = textPane.getLocationOnScreen();
			// Width spans from start to end offset on the start line; a link wrapped over lines
			// gives a wrong width.
			return new Rectangle(pt.x + startRect.x, pt.y + startRect.y, endRect.x - startRect.x, startRect.height);
		}
		catch (Exception e)
		{
			// Covers BadLocationException and an unshown pane, whose getLocationOnScreen throws.
			Logger.logException("Failed to find location for element.", e);
			return null;
		}
	}

	@Override
	public void mouseClicked(MouseEvent evt)
	{

	}

	@Override
	public void mousePressed(MouseEvent evt)
	{
		// Remembers which link the press began on so release can check it is still the same link.
		pressedElement = hoveredElement;
		pressPoint = evt.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent evt)
	{
		if (pressPoint == null)
			return;
		// A release where the press happened needs nothing here; only drags are forwarded.
		if (evt.getPoint().equals(pressPoint))
		{
		}
		else if (hoveredElement != null && hoveredElement == pressedElement)
		{
			MouseListener[] listeners = evt.getComponent().getMouseListeners();
			// This handler is skipped to avoid calling itself again.
			for (MouseListener li : listeners)
				if (!(li instanceof HyperlinkHandler))
					li.mouseClicked(evt);
		}
		pressedElement = null;
		pressPoint = null;
	}

}

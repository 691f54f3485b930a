package com.lorromex.common;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The key listeners that KeyListenerBroadcaster hands each key event on to, and the components
 * whose keys it hears.
 */
public class EventBus
{
	static List keyListeners = Collections.synchronizedList(new ArrayList());

	static final KeyListener broadcaster = new KeyListenerBroadcaster();

	public static void addKeyListener(KeyListener l)
	{
		keyListeners.add(l);
	}

	public static void removeKeyListener(KeyListener l)
	{
		keyListeners.remove(l);
	}

	/** The keys typed while one of the components has the focus go to the listeners. */
	public static void listenTo(Component... components)
	{
		for (Component c : components) {
			c.removeKeyListener(broadcaster);
			c.addKeyListener(broadcaster);
		}
	}
}

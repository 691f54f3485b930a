package com.lorromex.common;

import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The key listeners that KeyListenerBroadcaster hands each key event on to.
 */
public class EventBus
{
	static List keyListeners = Collections.synchronizedList(new ArrayList());

	public static void addKeyListener(KeyListener l)
	{
		keyListeners.add(l);
	}
}

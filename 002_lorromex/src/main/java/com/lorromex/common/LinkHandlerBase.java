package com.lorromex.common;

import java.awt.event.MouseAdapter;

/**
 * Base of the mouse handlers: every mouse event is ignored unless a subclass overrides it.
 */
public abstract class LinkHandlerBase extends MouseAdapter
{
}

package com.lorromex.common;

/**
 * Receiver of named string properties.
 */
public interface PropertySink
{
	public void setProperty(String name, String value);
	public void submitForm(String action, String data);
}

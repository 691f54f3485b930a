/*
 * Callback taking a method-and-arguments string plus string parameters and returning a result.
 */
package com.lorromex.common;

public interface MethodInvoker
{
	public Object invoke(String methodAndArgsString, String...params);
}

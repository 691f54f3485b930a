/*
 * Lists the browser choices, including DEFAULT, as a nested enum.
 */
package com.lorromex.common;

public class LaunchBrowser {
public enum Browser {
	DEFAULT, IE, CHROME, FIREFOX, SAFARI;
}
}

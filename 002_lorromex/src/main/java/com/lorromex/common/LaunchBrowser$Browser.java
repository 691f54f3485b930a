package com.lorromex.common;

/**
 * Browser choices; DEFAULT is the first constant, so its ordinal is 0.
 */
public enum LaunchBrowser$Browser {
	DEFAULT, IE, CHROME, FIREFOX, SAFARI;
}

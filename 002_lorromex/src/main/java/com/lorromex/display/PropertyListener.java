package com.lorromex.display;

/**
 * Callback that receives an object.
 */
public interface PropertyListener {
	
	/**
	 * The subject is typed as Object, so the caller and listener must agree on its type.
	 */
	public void accept (Object subject);
}

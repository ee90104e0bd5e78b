package net.dalnovan.commons;

/**
 * Enum used to describe the type of network failure.
 */
public enum NetworkFailureType {

	/**
	 * default value if not set
	 */
	UNKNOWN,
	
	/**
	 * mobile to wifi or wifi to mobile connectivity type change
	 */
	CONNECTIVITY_TYPE_CHANGE;

}

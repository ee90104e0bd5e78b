package net.dalnovan.commons;

/**
 * Enumeration used to describe the type of android devices used to communicate to MDP.
 */
public enum RuntimeType {

	/**
	 * Set the authController mode for Android ROVER.
	 */
	ANDROID,
	
	/**
	 * Set the authController mode for Java applications.
	 */
	JAVA,
	
	/**
	 * Event only login data is returned to the login callback for apps using clean login.
	 */
	EVENT_ONLY;
}

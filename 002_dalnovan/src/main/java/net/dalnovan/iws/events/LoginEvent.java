/*
 * Empty type with only a no-argument constructor; receivers act on its class alone.
 */
package net.dalnovan.iws.events;

public class LoginEvent {
	public LoginEvent() {}
}

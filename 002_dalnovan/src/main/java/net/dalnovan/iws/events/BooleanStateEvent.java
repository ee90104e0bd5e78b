/*
 * Carries one boolean fixed at construction, read back through isState.
 */
package net.dalnovan.iws.events;

public class BooleanStateEvent {
	private final boolean state;
	
	public BooleanStateEvent(boolean state) {
		this.state = state;
	}

	public final boolean isState() {
		return state;
	}
	
	
}

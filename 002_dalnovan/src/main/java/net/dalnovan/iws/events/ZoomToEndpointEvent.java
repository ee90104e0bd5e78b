/*
 * Carries one endpoint string, set in the constructor and never reassigned afterwards.
 */
package net.dalnovan.iws.events;

public class ZoomToEndpointEvent {
	private String endpoint;

	public ZoomToEndpointEvent(String endpoint) {
		this.endpoint = endpoint;
	}

	public final String getEndpoint() {
		return endpoint;
	}
}

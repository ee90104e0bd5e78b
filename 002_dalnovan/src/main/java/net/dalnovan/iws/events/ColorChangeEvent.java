/*
 * Binds a Collaboration to an RgbColor. Both references are stored and returned without copying,
 * so any later change to the Collaboration object shows through the event.
 */
package net.dalnovan.iws.events;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.storage.RgbColor;

public class ColorChangeEvent {
	private final Collaboration collaboration;
	private final RgbColor color;

	public ColorChangeEvent(Collaboration collaboration, RgbColor color) {
		this.collaboration = collaboration;
		this.color = color;
	}

	public final Collaboration getCollaboration() {
		return collaboration;
	}

	public final RgbColor getColor() {
		return color;
	}
}

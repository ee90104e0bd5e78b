/*
 * Declares the add and remove pair for registering XmlMessageEventListener instances.
 */
package net.dalnovan.commons.session.listeners;

import net.dalnovan.commons.xml.XmlMessageEventListener;

public interface IncidentListenerController {
	public void removeListener(XmlMessageEventListener listener);
	public void addListener(XmlMessageEventListener listener);
}

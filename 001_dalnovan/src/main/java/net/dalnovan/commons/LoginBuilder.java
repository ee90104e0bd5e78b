/*
 * Declares a builder for Login objects: each setter returns a LoginBuilder so calls can be
 * chained, and createLoginImpl ends the chain by producing a Login.
 */
package net.dalnovan.commons;

import java.util.List;

import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.xml.XmlMessageEventListener;

public interface LoginBuilder {

	LoginBuilder setType(RuntimeType type);
	LoginBuilder setRole(Role role);
	LoginBuilder setApiErrorListener(ApiErrorListener sessionErrorListener);
	LoginBuilder setInitialMessageListeners(List<XmlMessageEventListener> eventListenerList);
	LoginBuilder setSessionListener(SessionListener propertyChangeListener);
	Login createLoginImpl();

}

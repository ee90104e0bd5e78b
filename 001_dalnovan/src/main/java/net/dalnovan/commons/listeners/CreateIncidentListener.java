/*
 * Callback pair that receives either the created Incident or a UserMessage describing why creation
 * failed.
 */
package net.dalnovan.commons.listeners;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.message.UserMessage;

public interface CreateIncidentListener {
    void onCreate(Incident incident);
    void onError(UserMessage userMessage);
}

/*
 * Callback contract that supplies a filter, takes each event message, and is told of shutdown with
 * an error text.
 */
package net.dalnovan.commons.xml;

public interface XmlMessageEventListener {
    MessageFilter filter();
    void onMessage(XmlEventMessage message);
    void shutdown(String error);
}

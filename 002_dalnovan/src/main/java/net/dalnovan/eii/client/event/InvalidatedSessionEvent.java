/*
 * Event with no fields; receivers act on its type alone.
 */
package net.dalnovan.eii.client.event;

public class InvalidatedSessionEvent {
}

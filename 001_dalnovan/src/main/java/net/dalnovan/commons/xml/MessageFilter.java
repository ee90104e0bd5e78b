/*
 * Lists the message types a listener wants to receive.
 */
package net.dalnovan.commons.xml;

import java.util.List;

public interface MessageFilter {
    List<MessageType> getTypes();
}

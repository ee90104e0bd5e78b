/*
 * Declares text-message operations: sending a message, taking in new ones, expanding and
 * collapsing a message view, and tracking unseen messages through a count, a set and per-message
 * or bulk clearing.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;
import java.util.Set;

import net.dalnovan.commons.data.TextMessage;

public interface MessageManager {

    void sendTextMessage(String messageText);

    void onNewTextMessage(TextMessage textMessage);

    void expandMessage();

    void collapseMessage();

    boolean isExpanded();

    List<TextMessage> getTextMessages();

    void findMessage();

    void clearUnseenMessages();

    void messageIsSeen(TextMessage textMessage);

    int unseenMessageCount();

    Set<TextMessage> getUnseenMessages();

}

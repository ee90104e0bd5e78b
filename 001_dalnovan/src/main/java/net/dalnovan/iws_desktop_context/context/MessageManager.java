/*
 * Declares an incident's text messaging: sending, receiving through onNewTextMessage, expanding or
 * collapsing the view, and tracking unseen messages.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;
import java.util.Set;

import net.dalnovan.commons.data.TextMessage;

public interface MessageManager {

    void sendTextMessage(String text);
    void findMessage();
    void onNewTextMessage(TextMessage t);

    void expandMessage();
    void collapseMessage();
    boolean isExpanded();
    List<TextMessage> getTextMessages();
    void messageIsSeen(TextMessage textMessage);
    int unseenMessageCount();
    /**
     * Unlike the List above, this returns a Set, so repeated messages collapse into one.
     */
    Set<TextMessage> getUnseenMessages();

}

/*
 * Carries a single message id string, fixed at construction and returned unchanged.
 */
package net.dalnovan.iws.events;

public class TextMessageSeenEvent {
  private final String messageId;

  public TextMessageSeenEvent(String messageId) {
    this.messageId = messageId;
  }

  public final String getMessageId() {
    return messageId;
  }
}

/*
 * Pairs a parsed Message with a payload string; both are set once in the constructor and only read
 * afterwards, and equality and hashing cover both values.
 */
package net.dalnovan.commons.xml;

import java.util.Objects;

import net.dalnovan.commons.xml.message.Message;

public class XmlEventMessage {
  private Message mMessage;
  private String mPayload;

  public XmlEventMessage(Message message, String payload) {
    mMessage = message;
    mPayload = payload;
  }


  public Message getMessage() {
    return mMessage;
  }

  public String getPayload() {
    return mPayload;
  }

  /**
   * The payload is left out of this text, so two unequal instances can print alike.
   */
  @Override
  public String toString() {
    return "XmlEventMessage{" +
        "mMessage=" + mMessage +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof XmlEventMessage)) return false;
    XmlEventMessage that = (XmlEventMessage) o;
    return Objects.equals(mMessage, that.mMessage) &&
        Objects.equals(mPayload, that.mPayload);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mMessage, mPayload);
  }
}

/*
 * Holds one response string that Jackson writes as a Response element under a ChallengeResponse
 * root, left out when null if marshalled through BaseMarshaller; equality and hashing use that
 * string alone.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "ChallengeResponse")
public class ChallengeResponse implements Message, EpswMarshable {

  @JacksonXmlProperty(localName = "Response")
  private String mResponse;

  public String getResponse() {
    return mResponse;
  }

  /**
   * Returns this so the setter can be chained right after construction.
   */
  public ChallengeResponse setResponse(String response) {
    mResponse = response;
    return this;
  }

  @Override
  public String toString() {
    return "ChallengeResponse{" +
        "response='" + mResponse + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ChallengeResponse that = (ChallengeResponse) o;

    return mResponse != null ? mResponse.equals(that.mResponse) : that.mResponse == null;
  }

  @Override
  public int hashCode() {
    // Equals the response's own hash code, or 0 when it is null, which matches equals treating two
    // null responses as equal.
    int result = mResponse != null ? mResponse.hashCode() : 0;
    return result;
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.ChallengeResponse;
  }
}

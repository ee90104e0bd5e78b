/*
 * Carries an endpoint id and an incident net id that Jackson writes as EndpointId and
 * IncidentNetId children of an AcceptInvitation root element; setters return the instance so calls
 * can be chained, and equality covers both ids.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "AcceptInvitation")
public class AcceptInvitation implements Message, EpswMarshable {

  @JacksonXmlProperty(localName = "EndpointId")
  private String mEndpointId;
  @JacksonXmlProperty(localName = "IncidentNetId")
  private String mIncidentNetId;

  public String getEndpointId() {
    return mEndpointId;
  }

  /**
   * Returns this so a message can be built in one chain, e.g. new
   * AcceptInvitation().setEndpointId(a).setIncidentNetId(b).
   */
  public AcceptInvitation setEndpointId(String endpointId) {
    mEndpointId = endpointId;
    return this;
  }

  public String getIncidentNetId() {
    return mIncidentNetId;
  }

  public AcceptInvitation setIncidentNetId(String incidentNetId) {
    mIncidentNetId = incidentNetId;
    return this;
  }

  @Override
  public String toString() {
    return "AcceptInvitation{" +
        "endpointId='" + mEndpointId + '\'' +
        ", incidentNetId='" + mIncidentNetId + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // An exact class match is required, so a subclass instance never equals an AcceptInvitation
    // even with the same ids.
    if (o == null || getClass() != o.getClass()) return false;

    AcceptInvitation that = (AcceptInvitation) o;

    if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
      return false;
    return mEndpointId != null ? mEndpointId.equals(that.mEndpointId) : that.mEndpointId == null;

  }

  @Override
  public int hashCode() {
    // Null ids hash as 0; with endpoint hash a and incident hash b the result is 31 * a + b.
    int result = mEndpointId != null ? mEndpointId.hashCode() : 0;
    result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
    return result;
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.AcceptInvitation;
  }
}

/*
 * Carries an incident net id, a conduit and a control value written as IncidentNetId, Conduit and
 * Control elements under a ConduitAssociateControl root. Setters return the instance for chaining,
 * and equals, hashCode and toString all cover the same three strings.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "ConduitAssociateControl")
public class ConduitAssociateControl implements Message, EpswMarshable {
  @JacksonXmlProperty(localName = "IncidentNetId")
  private String mIncidentNetId;
  @JacksonXmlProperty(localName = "Conduit")
  private String mConduit;
  @JacksonXmlProperty(localName = "Control")
  private String mControl;

  public String getIncidentNetId() {
    return mIncidentNetId;
  }

  /**
   * Each setter stores the value unchecked; null is kept and, when marshalled through
   * BaseMarshaller, its element is left out.
   */
  public ConduitAssociateControl setIncidentNetId(String incidentNetId) {
    mIncidentNetId = incidentNetId;
    return this;
  }

  public String getConduit() {
    return mConduit;
  }

  public ConduitAssociateControl setConduit(String conduit) {
    mConduit = conduit;
    return this;
  }

  public String getControl() {
    return mControl;
  }

  public ConduitAssociateControl setControl(String control) {
    mControl = control;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Only the exact same class can compare equal, and a null argument returns false.
    if (o == null || getClass() != o.getClass()) return false;

    ConduitAssociateControl that = (ConduitAssociateControl) o;

    if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
      return false;
    if (mConduit != null ? !mConduit.equals(that.mConduit) : that.mConduit != null) return false;
    // For each field, null on both sides counts as equal.
    return mControl != null ? mControl.equals(that.mControl) : that.mControl == null;

  }

  @Override
  public int hashCode() {
    // Fields fold in order with 31: incident hash i, conduit hash c and control hash k give
    // 31*31*i + 31*c + k, so a message with only control set hashes to k.
    int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
    result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
    result = 31 * result + (mControl != null ? mControl.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ConduitAssociateControl{" +
        "IncidentNetId='" + mIncidentNetId + '\'' +
        ", Conduit='" + mConduit + '\'' +
        ", Control='" + mControl + '\'' +
        '}';
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.ConduitAssociateControl;
  }
}

/*
 * Status message with a text, a format and a numeric code under a ClientStatusMsg root; format
 * starts as "RAW" and code as 0, so both are written even when only the text is set. Equality and
 * hashing cover all three values, read through the getters.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "ClientStatusMsg")
public class ClientStatusMsg implements Message, EpswMarshable {

  @JacksonXmlProperty(localName = "Message")
  private String mMessage;
  @JacksonXmlProperty(localName = "Format")
  private String mFormat = "RAW";
  /**
   * A boxed Integer, so setCode(null) is allowed, and the Code element is then dropped under
   * NON_NULL marshalling.
   */
  @JacksonXmlProperty(localName = "Code")
  private Integer mCode = 0;

  public String getMessage() {
    return mMessage;
  }

  public void setMessage(String message) {
    mMessage = message;
  }

  public String getFormat() {
    return mFormat;
  }

  public void setFormat(String format) {
    mFormat = format;
  }

  public Integer getCode() {
    return mCode;
  }

  public void setCode(Integer code) {
    mCode = code;
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.ClientStatusMsg;
  }

  @Override
  public int supportedVersion() {
    return 4;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ClientStatusMsg that = (ClientStatusMsg) o;
    // Objects.equals makes a null field equal to a null field on the other side.
    return Objects.equals(getMessage(), that.getMessage()) &&
        Objects.equals(getFormat(), that.getFormat()) &&
        Objects.equals(getCode(), that.getCode());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getMessage(), getFormat(), getCode());
  }
}

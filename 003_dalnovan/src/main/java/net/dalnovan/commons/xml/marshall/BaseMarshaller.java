/*
 * Turns marshable messages into framed text: Jackson writes the message as XML between the
 * subclass's suffix and postfix strings, and a header carrying the UTF-8 byte length is put in
 * front of the whole.
 */
package net.dalnovan.commons.xml.marshall;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.nio.charset.StandardCharsets;

public abstract class BaseMarshaller implements EpswMarshaller {

  private XmlMapper mXmlMapper = new XmlMapper();

  /**
   * Every visibility is NONE, so only explicitly annotated members such as JacksonXmlProperty
   * fields are written, and NON_NULL omits any field whose value is null.
   */
  public BaseMarshaller() {
    mXmlMapper.setVisibility(
        mXmlMapper.getSerializationConfig().getDefaultVisibilityChecker()
            .withFieldVisibility(JsonAutoDetect.Visibility.NONE)
            .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
            .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
            .withCreatorVisibility(JsonAutoDetect.Visibility.NONE)
            .withIsGetterVisibility(JsonAutoDetect.Visibility.NONE));
    mXmlMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
  }

  abstract String postfix();

  abstract String suffix();

  public String marshall(EpswMarshable message) throws MarshallException {
    if (null == message) {
      throw new MarshallException("message can not be null");
    }

    StringBuilder builder = new StringBuilder();
    // Any exception from suffix(), the Jackson write or postfix() is wrapped in a
    // MarshallException.
    try {
      builder.append(suffix());
      builder.append(mXmlMapper.writeValueAsString(message));
      builder.append(postfix());
    } catch (Exception er) {
      throw new MarshallException(er);
    }

    return addContentLength(builder.toString());
  }

  /**
   * The length counts UTF-8 bytes, not chars: for "aé" it is 3, giving
   * "MLAPI/1.0\r\nContent-Length: 3\r\n\r\naé".
   */
  protected String addContentLength(String message) throws MarshallException {

    return "MLAPI/1.0\r\nContent-Length: " +
        message.getBytes(StandardCharsets.UTF_8).length +
        "\r\n\r\n" +
        message;
  }
}

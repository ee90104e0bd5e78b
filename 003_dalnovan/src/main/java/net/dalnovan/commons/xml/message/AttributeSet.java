/*
 * A string-to-string map used as a message and written through AttributeSetMarshaller; adding an
 * existing key replaces its value, and getAttribute returns null for an absent key.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;

import net.dalnovan.commons.xml.MessageType;

@JsonSerialize(using = AttributeSetMarshaller.class)
public class AttributeSet extends HashMap<String, String> implements Message {

  public static final String ATTR_DND = "DnD";
  public static final String ATTR_GEO_CORDS = "GeoCoords";

  public AttributeSet addAttribute(String attrKey, String attrValue) {
    put(attrKey, attrValue);

    return this;
  }

  public String getAttribute(String attrKey) {
    return get(attrKey);
  }

  /**
   * Counts distinct keys, so repeated adds of one key count once.
   */
  public int getAttributeCount() {
    return size();
  }
  @Override
  public MessageType getMessageType() {
    return MessageType.Attr;
  }
}

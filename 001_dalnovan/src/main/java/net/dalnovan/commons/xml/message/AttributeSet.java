/*
 * A string-to-string map that serves as an Attr message, so attributes such as the two named keys
 * travel as ordinary map entries.
 */
package net.dalnovan.commons.xml.message;

import java.util.HashMap;

import net.dalnovan.commons.xml.MessageType;

public class AttributeSet extends HashMap<String, String> implements Message {

    public static final String ATTR_GEO_CORDS = "GeoCoords";
    public static final String ATTR_DND = "DnD";

    /**
     * Delegates to put, so a repeated key replaces its earlier value and the count does not grow;
     * returns this for chaining.
     */
    public AttributeSet addAttribute(String attrKey, String attrValue) {
        put(attrKey, attrValue);
        return this;
    }

    public String getAttribute(String attrKey) {
        return get(attrKey);
    }

    public int getAttributeCount() {
        return size();
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Attr;
    }
}

/*
 * A device control message that exposes its kind, its name and its value as a string.
 */
package net.dalnovan.commons.data;

import net.dalnovan.commons.xml.message.Message;

public interface DevControl extends Message {

    enum Type {
        UNKNOWN,
        BINARY_CONTROL
    }

    Type getType();

    String getName();

    String getVal();

}

/*
 * Wraps serialized messages in <Message> and </Message> tags before BaseMarshaller adds the MLAPI
 * header.
 */
package net.dalnovan.commons.xml.marshall;

public class MessageMarshaller extends BaseMarshaller {
    public static final String SUFFIX_TAG = "<Message>";
    public static final String POSTFIX_TAG = "</Message>";

    @Override
    String suffix() {
        return SUFFIX_TAG;
    }

    @Override
    String postfix() {
        return POSTFIX_TAG;
    }
}

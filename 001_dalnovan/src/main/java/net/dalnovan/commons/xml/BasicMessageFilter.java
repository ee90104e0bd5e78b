/*
 * Builds a MessageFilter from message types added one at a time.
 */
package net.dalnovan.commons.xml;

import java.util.ArrayList;
import java.util.List;

public class BasicMessageFilter implements MessageFilter {
    private List<MessageType> mFilters = new ArrayList<>();

    /**
     * Returns this for chaining. Duplicates are kept, and getTypes returns this same mutable list.
     */
    public BasicMessageFilter addMessageType(MessageType type){
        mFilters.add(type);
        return this;
    }

    @Override
    public List<MessageType> getTypes() {
        return mFilters;
    }
}

/*
 * Holds the presence contexts from a response and edits them in place.
 * refreshCollaborationContexts rebuilds the collaboration entries from the current collaborations,
 * add appends a context whose uuid is not present yet, and isEmpty reports whether no global or
 * limited context exists. While the list is null, getters read it as empty and add does nothing
 * until a refresh assigns a list.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.data.SelectorType;

public class PresenceGetContextResponse extends CidResponse {
    @SerializedName("contexts")
    private volatile List<PresenceContext> mContexts;

    public List<PresenceContext> getPresenceContexts() {
        if (mContexts == null) {
            return new ArrayList<>(0);
        }
        return new ArrayList<>(mContexts);
    }

    /**
     * Removes all collaboration contexts and adds new ones built from `currentCollaborations`.
     *
     * @param currentCollaborations the list to replace the collaboration contexts with
     */
    public void refreshCollaborationContexts(List<Collaboration> currentCollaborations) {
        List<PresenceContext> list = new ArrayList<>();
        if (mContexts != null) {
            for (PresenceContext pc : mContexts) {
                // Contexts of other types are kept, while every existing collaboration context is
                // dropped here and rebuilt below.
                if (pc.getType() != PresenceContext.Type.collaboration) {
                    list.add(pc);
                }
            }
        }

        if (currentCollaborations != null) {
            // Each collaboration becomes an identity-selected context whose flag is true only when
            // its state is MEMBER.
            currentCollaborations.forEach(c -> list.add(new PresenceContext(PresenceContext.Type.collaboration,
                    c.getUuid(), SelectorType.IDENTITY, c.getState() == Collaboration.State.MEMBER)));
        }

        mContexts = list;

        // Entries without a uuid, such as one built from a collaboration with a null uuid, are
        // discarded.
        mContexts.removeIf(c -> c == null || c.getUuid() == null);
    }

    public void add(PresenceContext context) {
        if (mContexts == null) {
            return;
        }

        if (context == null || context.getUuid() == null) {
            return;
        }

        boolean shouldAdd = true;
        for (PresenceContext pc : mContexts) {
            // Duplicates are judged by uuid alone, so a context with the same uuid but a different
            // type is not added.
            if (pc.getUuid().equals(context.getUuid())) {
                shouldAdd = false;
                break;
            }
        }

        if (shouldAdd) {
            mContexts.add(context);
        }
    }

    public boolean isEmpty() {
        if (mContexts == null) {
            return true;
        }

        boolean full = false;
        for (PresenceContext pc : mContexts) {
            // A list holding only collaboration contexts leaves full false, so the method returns
            // true.
            full |= pc.getType() == PresenceContext.Type.global
                    || pc.getType() == PresenceContext.Type.limited;
        }

        return !full;
    }
}

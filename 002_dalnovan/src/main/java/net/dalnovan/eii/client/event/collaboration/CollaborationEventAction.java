package net.dalnovan.eii.client.event.collaboration;

import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;

/**
 * Decides which arriving collabs trigger an auto-map event. Collabs dropped from registration keep
 * a grace period.
 */
public interface CollaborationEventAction {
    /**
     * Registers the given collabs for auto-map. Collabs dropped from
     * the registered set stay pending for a period of time; if notify
     * is not called for them before it has passed, auto-map notification
     * is withheld from the client
     *
     * @param collabUuid uuids of the collabs to auto-map
     */
    void registerCollabAsAutoMap(List<String> collabUuid);

    /**
     * Posts an auto-map event if the collab is registered or still pending.
     *
     * @param collaboration incoming collab to notify/post
     */
    void notify(Collaboration collaboration);
}

/*
 * Checks that DataStore recognises one collaboration arriving by two paths: a fetched copy set as
 * my collaborations, then the create answer with the same uuid c-1 and state MEMBER. Afterwards
 * both the all list and the my list hold exactly one entry.
 */
package net.dalnovan.eii.client.store;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;

import org.junit.jupiter.api.Test;

/** An incident created here arrives twice, by the create answer and by the push's fetch; the store keeps one. */
class CollaborationStoreTest {

    @Test
    void collaborationStoredByAFetchIsNotAddedAgainByItsCreateAnswer() {
        DataStore store = DataStoreFactory.create();
        Collaboration fetched = new Collaboration(null, 0, null, null, "Beta", null, null, "c-1", null, null);
        store.setMyCollaborations(List.of(fetched));
        Collaboration created = new Collaboration(null, 0, null, null, "Beta", null, null, "c-1", Collaboration.State.MEMBER, null);
        store.addCollaboration(created);
        assertEquals(1, store.getAllCollaborations().size());
        assertEquals(1, store.getMyCollaborations().size());
    }
}

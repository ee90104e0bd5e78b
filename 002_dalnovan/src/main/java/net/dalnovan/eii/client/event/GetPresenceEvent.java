/*
 * Result event for a presence query. It keeps the PresenceGetRequest it was built with beside the
 * returned Presence list and the inherited Error, so a receiver can read what was asked as well as
 * what came back.
 */
package net.dalnovan.eii.client.event;

import java.util.List;

import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.rest.data.PresenceGetRequest;

public class GetPresenceEvent extends ErrorEvent {

    private final List<Presence> mPresences;
    private final PresenceGetRequest mRequest;

    public GetPresenceEvent(Error error, List<Presence> presences, PresenceGetRequest request) {
        super(error);
        mPresences = presences;
        mRequest = request;
    }

    public List<Presence> getPresences() {
        return mPresences;
    }

    public PresenceGetRequest getRequest() {
        return mRequest;
    }
}

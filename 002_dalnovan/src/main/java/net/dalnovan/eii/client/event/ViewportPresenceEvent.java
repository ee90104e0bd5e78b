/*
 * Result event holding a Presence list beside the inherited Error. Unlike GetPresenceEvent, it
 * keeps no request, only the presences returned.
 */
package net.dalnovan.eii.client.event;

import java.util.List;

import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.http.Error;

public class ViewportPresenceEvent extends ErrorEvent {
    private final List<Presence> mPresences;

    public ViewportPresenceEvent(Error error, List<Presence> presences) {
        super(error);
        mPresences = presences;
    }

    public List<Presence> getPresences() {
        return mPresences;
    }
}

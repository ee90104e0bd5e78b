/*
 * Base for presence queries that each carry a context; subclasses add their own search fields, and
 * toString serializes the whole object with Gson, subclass fields included.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.PresenceContext;

public abstract class PresenceGetRequest {

    @SerializedName("context")
    private final PresenceContext mContext;

    public PresenceGetRequest(PresenceContext context) {
        mContext = context;
    }

    public PresenceContext getContext() {
        return mContext;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (getClass().equals(other.getClass())) {
            // Two requests are equal only when they are the same concrete class and hold the very
            // same context instance, because the contexts are compared by reference.
            return mContext == ((PresenceGetRequest) other).mContext;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return mContext.hashCode();
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}

/*
 * Builds an invite request whose JSON form is written by a custom Gson adapter. Each optional
 * field can be left out or written as an explicit JSON null. Passing the NULL_TELEPHONE or
 * NULL_RESOURCE instance writes null. Passing Java null leaves the key out, and any other value is
 * written as is. Equality and hashing use the invitee uuid only.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.Objects;

import net.dalnovan.eii.client.event.invite.ResourceChannel;

public class InviteRequest {
    /**
     * Compared by reference in the adapter; passing this exact instance makes "callAddress" an
     * explicit JSON null.
     */
    public static final String NULL_TELEPHONE = "";
    /**
     * Same role for the channel: only this exact instance writes "channel" as null.
     */
    public static final ResourceChannel NULL_RESOURCE = new ResourceChannel();

    @SerializedName("inviteeUuid") private final String mInviteeUuid;
    @SerializedName("callAddress") private final String mCallAddress;
    @SerializedName("channel") private final ResourceChannel mResourceChannel;

    public InviteRequest(String inviteeUuid, ResourceChannel channel, String telephone) {
        mInviteeUuid = inviteeUuid;
        mCallAddress = telephone;
        mResourceChannel = channel;
    }

    public String getInviteeUuid() {
        return mInviteeUuid;
    }

    public String getCallAddress() {
        return mCallAddress;
    }

    public ResourceChannel getResourceChannel() {
        return mResourceChannel;
    }

    @Override
    public String toString() {
        // serializeNulls is needed because, without it, Gson's writer drops a name whose value is
        // null, and the explicit nulls would vanish. For example, an invitee "u1" with
        // NULL_RESOURCE and "123" gives {"callAddress":"123","channel":null,"inviteeUuid":"u1"}.
        return new GsonBuilder()
                .registerTypeAdapter(InviteRequest.class, new GsonAdapter())
                .serializeNulls()
                .create()
                .toJson(this);
    }

    @Override
    public int hashCode() {
        // Uses only the invitee uuid, as equals does, so two invites to the same invitee are equal
        // whatever the channel or address.
        return Objects.hash(mInviteeUuid);
    }

    @Override
    public boolean equals(Object other) {
        if ((other == null) || (other.getClass() != getClass())) {
            return false;
        }

        InviteRequest that = (InviteRequest)other;

        return (Objects.equals(this.mInviteeUuid, that.mInviteeUuid));
    }

    /**
     * The suppression covers the deliberate reference comparisons with the sentinel values below.
     */
    @SuppressFBWarnings(value = "ES_COMPARING_STRINGS_WITH_EQ")
    private static class GsonAdapter extends TypeAdapter<InviteRequest> {
        /**
         * Plain Gson for the nested channel, so it is written with ResourceChannel's own annotated
         * names and not through this adapter.
         */
        private final Gson mEmbedded = new Gson();

        @Override
        public void write(JsonWriter writer, InviteRequest request) throws IOException {
            writer.beginObject();

            if (request.getCallAddress() == NULL_TELEPHONE) {
                writer.name("callAddress");
                writer.value((String)null);
            }
            else if (request.getCallAddress() != null) {
                writer.name("callAddress");
                writer.value(request.getCallAddress());
            }

            if (request.getResourceChannel() == NULL_RESOURCE) {
                writer.name("channel");
                writer.value((String)null);
            }
            else if (request.getResourceChannel() != null) {
                writer.name("channel");
                // Builds a tree and streams it into the same writer, so the channel lands inline
                // as the value of "channel".
                mEmbedded.toJson(mEmbedded.toJsonTree(request.getResourceChannel()),
                        writer);
            }

            // Always written; with serializeNulls on, a null uuid comes out as "inviteeUuid":null.
            writer.name("inviteeUuid");
            writer.value(request.getInviteeUuid());
            writer.endObject();
        }

        @Override
        public InviteRequest read(JsonReader in) throws IOException {
            // Only writing is used, by toString; read returns null without consuming the input.
            return null;
        }
    }
}

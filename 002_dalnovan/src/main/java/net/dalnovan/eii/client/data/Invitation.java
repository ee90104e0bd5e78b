/*
 * Invitation is a Gson-mapped invite between an inviter and an invitee within a collaboration,
 * with a server state, a message code and text, and an autoMap flag. Two fields have no
 * SerializedName annotation, the direction Type and the local Action, and they are set through
 * setType and setAction. Equality and hashing use only the UUID from UuidObject, and equals
 * requires the exact same runtime class. The nested enums map server state strings in lowercase to
 * constants.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Invitation extends UuidObject {

    @SerializedName("collaborationUuid")
    private String mCollaborationUuid;
    @SerializedName( "createTimestamp")
    private long mCreateTimestamp;
    @SerializedName("inviteeUuid")
    private String mInviteeUuid;
    @SerializedName("inviterUuid")
    private String mInviterUuid;
    @SerializedName("state")
    private State mState;
    @SerializedName("messageCode")
    private int mMessageCode;
    @SerializedName("messageText")
    private String mMessageText;
    @SerializedName("autoMap")
    private Boolean mAutoMap;

    private Type mType;
    /**
     * Starts as NONE for an instance made with the no-argument constructor; setAction moves it to
     * ACCEPTING or REJECTING.
     */
    private Action mAction = Action.NONE;

    public Invitation() {
        // Passes a null UUID, so getUuid stays null unless deserialization fills it; two such
        // invitations are equal because Objects.equals treats two nulls as equal.
        super(null);
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public long getCreateTimestamp() {
        return mCreateTimestamp;
    }

    public String getInviteeUuid() {
        return mInviteeUuid;
    }

    public String getInviterUuid() {
        return mInviterUuid;
    }

    public State getState() {
        return mState;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action action) {
        mAction = action;
    }

    public int getMessageCode() {
        return mMessageCode;
    }

    public String getMessageText() {
        return mMessageText;
    }

    /**
     * Boxed, so null means the JSON had no autoMap value, which is different from false.
     */
    public Boolean getAutoMap() {
        return mAutoMap;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUuid());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Uses an exact class match instead of instanceof, so an Invitation never equals an
        // instance of a subclass.
        if (obj.getClass() == getClass()) {
            Invitation that = (Invitation) obj;
            return Objects.equals(getUuid(), that.getUuid());
        }
        return false;
    }

    public enum Action {
        NONE,
        ACCEPTING,
        REJECTING
    }

    public enum Type {
        ISSUED,
        RECEIVED
    }

    /**
     * Each constant maps to its lowercase JSON string, for example "accepted" to ACCEPTED; with
     * Gson's default enum handling, a string not listed here deserializes to null.
     */
    public enum State {
        @SerializedName("pending") PENDING,
        @SerializedName("delivered") DELIVERED,
        @SerializedName("created") CREATED,
        @SerializedName("rejected") REJECTED,
        @SerializedName("accepted") ACCEPTED,
        @SerializedName("rescinded") RESCINDED
    }
}

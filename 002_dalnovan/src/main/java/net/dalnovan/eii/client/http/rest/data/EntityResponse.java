/*
 * Describes one entity by uuid, type and a free-form JSON payload, which is either built in code
 * or read by Gson. The type is stored as its serialized string and turned back into a SelectorType
 * on each read. For identity and resource entities, getIdentity maps the payload onto an Identity,
 * and getEntityLabel reads the payload's "label" entry directly.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Optional;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.SelectorType;

public final class EntityResponse extends CidResponse {
    private static final String TYPE_PROPERTY = "type";

    @SerializedName("uuid") private final String mUuid;
    @SerializedName("type") private final String mType;
    @SerializedName("payload") private final JsonObject mPayload;

    public EntityResponse(String uuid, SelectorType type, String jsonPayload) {
        mUuid = uuid;
        // Stored as a string so Gson writes the same text form that getType later parses back.
        mType = SelectorType.serialize(type);

        if (jsonPayload != null) {
            // Parses the text into a JsonObject tree; text that is not a JSON object makes Gson
            // throw here, in the constructor.
            mPayload = new Gson().fromJson(jsonPayload, JsonObject.class);
        } else {
            mPayload = null;
        }
    }

    public String getUuid() {
        return mUuid;
    }

    public SelectorType getType() {
        return SelectorType.deserialize(mType);
    }

    public Optional<Identity> getIdentity() {
        // Other entity types, or a missing payload, give an empty Optional rather than a
        // half-built Identity.
        if ((mPayload != null) && ((getType() == SelectorType.IDENTITY) || (getType() == SelectorType.RESOURCE))) {
            // Adds the entity's type to the payload when the payload has none, so the Identity
            // built from it carries that type; this changes the stored payload, so later calls see
            // the added property.
            if (mPayload.get(TYPE_PROPERTY) == null) {
                mPayload.addProperty(TYPE_PROPERTY, SelectorType.serialize(getType()));
            }

            return Optional.ofNullable(new Gson().fromJson(mPayload, Identity.class));
        } else {
            return Optional.empty();
        }
    }

    public String getEntityLabel() {
        if ((mPayload != null) && (mPayload.get("label") != null)) {
            // getAsString expects a JSON primitive; an object or array under "label" makes Gson
            // throw.
            return mPayload.get("label").getAsString();
        }
        return null;
    }
}

/*
 * Base type for security policies, plus a Gson instance that maps a JSON policy object to a
 * concrete subclass. The reader walks the object's fields, builds an AuthenticatedMemberPolicy
 * from an "authenticatedMember" boolean and skips every other field. The writer emits that single
 * field for that subclass and an empty object for any other policy.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class Policy {
    /**
     * Used internally to have Gson read the Policy object properly.
     * @return a Gson object configured to parse the Policy object.
     */
    public static Gson getPolicyReader() {
        return new GsonBuilder().registerTypeAdapter(Policy.class, new TypeAdapter<Policy>() {
            @Override
            public Policy read(JsonReader reader) throws IOException {
                Policy policy = null;

                reader.beginObject();
                // After each name, its value is consumed by nextBoolean or skipValue, so the next
                // peek lands on the following name or on the end of the object.
                while (reader.hasNext()) {
                    JsonToken token = reader.peek();
                    if (token.equals(JsonToken.NAME)) {
                        String fieldName = reader.nextName();
                        switch (fieldName) {
                            case "authenticatedMember":
                                // nextBoolean throws IllegalStateException if the value is not a
                                // JSON boolean, which aborts the whole parse.
                                policy = new AuthenticatedMemberPolicy(reader.nextBoolean());
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                }
                reader.endObject();
                // Null when no "authenticatedMember" field appears; if the field is repeated, the
                // last one wins.
                return policy;
            }

            @Override
            public void write(JsonWriter writer, Policy policy) throws IOException {
                writer.beginObject();
                // Any other subclass is written as {}, which the reader above turns back into
                // null.
                if (policy instanceof AuthenticatedMemberPolicy) {
                    AuthenticatedMemberPolicy amp = (AuthenticatedMemberPolicy) policy;
                    writer.name("authenticatedMember");
                    writer.value(amp.isAuthenticatedMember());
                }
                writer.endObject();
            }
        }).create();
    }
}

/*
 * Maps selector kinds to and from their lowercase JSON names through Gson's @SerializedName
 * handling. It wraps a bare name in quotes to parse it and strips the quotes after writing it.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public enum SelectorType {
    @SerializedName("unknown") UNKNOWN,
    @SerializedName("selector") SELECTOR,
    @SerializedName("identity") IDENTITY,
    @SerializedName("caster") CASTER,
    @SerializedName("resource") RESOURCE;

    public static SelectorType deserialize(String selectorType) {
        Gson gson = new Gson();
        String quoted = "\"" + selectorType + "\"";
        SelectorType type = gson.fromJson(quoted, SelectorType.class);
        // Gson yields null for a name no constant maps to, so any unmatched name becomes UNKNOWN.
        return type == null ? UNKNOWN : type;
    }

    public static String serialize(SelectorType selectorType) {
        Gson gson = new Gson();
        String json = gson.toJson(selectorType);
        // Cuts off the surrounding quotes, e.g. CASTER is written as "caster" in quotes and comes
        // back as caster.
        return json.substring(1, json.length()-1);
    }
}

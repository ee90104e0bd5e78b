/*
 * A Gson type adapter that converts between Double and JSON numbers, and also accepts numbers sent
 * as strings.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter for Double values that may be absent: null, NaN and infinite values are written as
 * JSON null, and JSON null or an empty string read back as null.
 */
class DoubleNullableTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        // JSON has no literal for NaN or infinity, so those values are written as null, like a
        // missing value.
        if (value == null || value.isNaN() || value.isInfinite()) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.STRING) {
            String s = in.nextString().trim();
            // A string such as " 2.5 " is trimmed and parsed to 2.5; a non-numeric string throws
            // NumberFormatException.
            return s.isEmpty() ? null : Double.valueOf(s);
        }
        // Any other token goes to nextDouble, which rejects booleans, objects and arrays.
        return in.nextDouble();
    }
}

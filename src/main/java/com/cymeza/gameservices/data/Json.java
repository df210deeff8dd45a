/*
 * Holds the single Gson instance shared by the event and config parsers, set up to read booleans
 * leniently. The adapter is registered for both boolean and Boolean, so every boolean field read
 * through gson() accepts booleans, null, numbers and strings.
 */
package com.cymeza.gameservices.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class Json {
    private static final TypeAdapter<Boolean> LENIENT_BOOLEAN = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            // Writing is unchanged, and booleans are emitted as true or false.
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            final JsonToken token = in.peek();
            switch (token) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case STRING:
                    // Strings go through fromString, so both "1" and "true" give true.
                    return fromString(in.nextString());
                case NUMBER:
                    // Any nonzero number is true: 2.5 gives true, while 0 and 0.0 give false.
                    return in.nextDouble() != 0;
                default:
                    // Objects and arrays fail here. JsonSyntaxException is a JsonParseException,
                    // so the fromJson callers catch it and apply their fallback.
                    throw new JsonSyntaxException("Expected a boolean but was " + token);
            }
        }
    };

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(boolean.class, LENIENT_BOOLEAN)
            .registerTypeAdapter(Boolean.class, LENIENT_BOOLEAN)
            .create();

    private Json() {
    }

    public static Gson gson() {
        return GSON;
    }

    private static Boolean fromString(String value) {
        if ("1".equals(value)) {
            return true;
        }
        if ("0".equals(value)) {
            return false;
        }

        // Boolean.parseBoolean ignores case, so "TRUE" gives true while "yes" or "2" give false.
        return Boolean.parseBoolean(value);
    }
}

/*
 * Parses one game event from JSON and turns it into a PlayerGameEvent. fromJson uses the shared
 * lenient Gson, so bool values may arrive as true, "1" or a nonzero number. toPlayerGameEvent then
 * feeds each Property to the builder, and the property's type string picks which value field is
 * added.
 */
package com.cymeza.gameservices.data;

import android.util.Log;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GameEvent {
    @SerializedName("eventName")
    public String eventName;

    @SerializedName("properties")
    public List<Property> properties;

    @SuppressWarnings("WeakerAccess")
    public static GameEvent fromJson(String json) {
        // Malformed JSON is logged and yields null, so callers must check the result before
        // calling toPlayerGameEvent.
        try {
            return Json.gson().fromJson(json, GameEvent.class);
        } catch (JsonParseException e) {
            Log.w(GameEvent.class.getName(), "Failed to parse game event");
            return null;
        }
    }

    public PlayerGameEvent toPlayerGameEvent() {
        final PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
        // An event with no properties list is built from its name alone.
        if (properties != null) {
            for (Property property : properties) {
                property.applyTo(builder);
            }
        }
        return builder.build();
    }

    public static final class Property {
        @SerializedName("key")
        public String key;

        @SerializedName("type")
        public String type;

        @SerializedName("longValue")
        public long longValue;

        @SerializedName("stringValue")
        public String stringValue;

        @SerializedName("boolValue")
        public boolean boolValue;

        @SerializedName("doubleValue")
        public double doubleValue;

        /**
         * Copies one typed value into the builder and ignores the other value fields. A value
         * field missing from the JSON adds its Java default, so {"key":"level","type":"long"} adds
         * level as 0.
         */
        private void applyTo(PlayerGameEvent.Builder builder) {
            // A property lacking a key or type is skipped silently instead of failing the whole
            // event.
            if (key == null || type == null) {
                return;
            }

            // Matching is exact and case-sensitive, so an unknown type such as "int" or "Long"
            // adds nothing.
            switch (type) {
                case "string":
                    builder.addProperty(key, stringValue);
                    break;
                case "long":
                    builder.addProperty(key, longValue);
                    break;
                case "double":
                    builder.addProperty(key, doubleValue);
                    break;
                case "bool":
                    builder.addProperty(key, boolValue);
                    break;
            }
        }
    }
}

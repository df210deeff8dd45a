/*
 * Lets Gson read a Boolean from a JSON boolean, string or number. A string is true only when it
 * equals "true" ignoring case, so "TRUE" is true and "yes" is false. A number is true only when
 * its int value is 1, so 0 and 2 are false.
 */
package com.cymeza.billing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonPrimitive throws for objects and arrays, so only primitives reach the checks
        // below.
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()){
            return json.getAsBoolean();
        } else if (primitive.isString()){
            String jsonValue = json.getAsString();
            if(jsonValue.equalsIgnoreCase("true")){
                return true;
            } else return false;
        } else if (primitive.isNumber()){
            int jsonValue = json.getAsInt();
            return jsonValue == 1;
        } else {
            return false;
        }
    }
}

/*
 * Lets Gson write booleans as numbers and read several spellings back. Reading checks, in order,
 * for a JSON boolean, then a number, then text.
 */
package com.jalverex.webservices.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Booleans travel as 1 and 0. Reading also takes true/false and their text, and any number other
 * than 0 counts as true.
 */
public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public JsonElement serialize(Boolean value, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(value ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // A number is true when its int value is not zero: 2 gives true and 0 gives false.
            return primitive.getAsInt() != 0;
        }
        final String text = primitive.getAsString().trim();
        // Text examples: " TRUE " gives true, "1" or "-3" gives true, and "0" or "yes" gives
        // false.
        return text.equalsIgnoreCase("true") || (!text.equals("0") && text.matches("-?\\d+"));
    }
}

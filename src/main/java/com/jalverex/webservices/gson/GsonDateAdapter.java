/*
 * Converts Date values to and from JSON strings with one DateFormat supplied by the caller. Text
 * that the format cannot parse becomes a JsonParseException.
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
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Dates in and out as text in the given format.
 */
public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final DateFormat format;

    public GsonDateAdapter(DateFormat format) {
        this.format = format;
    }

    /**
     * Both methods are synchronized because a DateFormat keeps internal state while it formats or
     * parses, and this one instance is shared by every call.
     */
    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            // parse reads from the start of the text and does not have to consume all of it.
            return format.parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}

/*
 * Supplies Retrofit with response converters that parse bodies with Gson in lenient mode. create
 * wraps a given Gson. For each response type Retrofit asks for, the type adapter is looked up once
 * and reused for every body of that type.
 */
package com.jalverex.webservices.factory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter that reads response bodies in lenient mode, so slightly malformed JSON from the
 * server still parses.
 */
public final class LenientGsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    private LenientGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static LenientGsonConverterFactory create(Gson gson) {
        return new LenientGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) body -> {
            // try-with-resources closes the body even when parsing throws.
            try (ResponseBody value = body) {
                final JsonReader reader = gson.newJsonReader(value.charStream());
                reader.setLenient(true);
                return adapter.read(reader);
            }
        };
    }
}

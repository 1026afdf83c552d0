/*
 * Builds Gson builders that serialize and deserialize only fields marked with @Expose and register
 * BooleanSerializer for Boolean values. Dates use the UTC adapter by default, or an adapter built
 * on a DateFormat the caller supplies.
 */
package com.jalverex.webservices.factory;

import com.jalverex.webservices.gson.BooleanSerializer;
import com.jalverex.webservices.gson.GsonDateAdapter;
import com.jalverex.webservices.gson.GsonUTCDateAdapter;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.Date;

public class GsonBuilderFactory {

    //UTILIZZA LA SERIALIZZAZIONE DEI SOLI CAMPI CHE CONTENGONO L'ANNOTATION @Expose
    public static GsonBuilder createEgeaGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Date.class, new GsonUTCDateAdapter());
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        return gsonBuilder;
    }

    //UTILIZZA LA SERIALIZZAZIONE DEI SOLI CAMPI CHE CONTENGONO L'ANNOTATION @Expose
    public static GsonBuilder createEgeaGsonBuilder(DateFormat format) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        // With a null format no Date adapter is registered, so Gson's default date handling
        // applies to Date fields.
        if (format != null) {
            gsonBuilder.registerTypeAdapter(Date.class,
                    new GsonDateAdapter(format));
        }

        return gsonBuilder;
    }
}

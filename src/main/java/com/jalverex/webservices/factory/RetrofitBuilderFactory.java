/*
 * Configures a Retrofit builder with the base URL, a converter from LenientGsonConverterFactory
 * and an RxJava 2 call adapter, so service methods can return Observables; the caller still calls
 * build().
 */
package com.jalverex.webservices.factory;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitBuilderFactory {

    public static Retrofit.Builder createEgeaRxRetrofitBuilder(String baseUrl, Gson gson) {
        Retrofit.Builder builder = new Retrofit.Builder();

        builder.baseUrl(baseUrl);
        builder.addConverterFactory(LenientGsonConverterFactory.create(gson));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        return builder;
    }
}

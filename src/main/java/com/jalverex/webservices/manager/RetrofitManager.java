/*
 * Holds one Retrofit instance for the whole process. setRetrofit must run before getRetrofit,
 * which throws IllegalStateException while none is set; the OAuth2 factories read the instance
 * from here.
 */
package com.jalverex.webservices.manager;

import retrofit2.Retrofit;

public class RetrofitManager {

    private static final RetrofitManager ourInstance = new RetrofitManager();

    public static RetrofitManager getInstance() {
        return ourInstance;
    }

    private RetrofitManager() { }

    protected Retrofit retrofit;

    public Retrofit getRetrofit() {
        if (retrofit == null) {
            throw new IllegalStateException("Retrofit not initialized correctly");
        }

        return retrofit;
    }

    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }
}

package com.jalverex.webservices.oauth2.service;

import com.jalverex.webservices.oauth2.ReactiveOAuth2;

import io.reactivex.Observable;

/**
 * A web service call that needs a valid access token: the token is obtained (or refreshed) first,
 * then the request is built with it.
 */
public abstract class ReactiveOAuth2WebService<T> extends ReactiveWebService<T> {

    @Override
    public Observable<T> call() {
        return Observable.defer(() -> ReactiveOAuth2.getInstance().getToken())
                .flatMap(token -> generateWebService());
    }
}

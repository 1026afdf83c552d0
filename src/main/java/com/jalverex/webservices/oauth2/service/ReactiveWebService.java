package com.jalverex.webservices.oauth2.service;

import io.reactivex.Observable;

/**
 * A web service call; the request is built only when the returned Observable is subscribed.
 */
public abstract class ReactiveWebService<T> {

    public abstract Observable<T> generateWebService();

    public Observable<T> call() {
        return Observable.defer(this::generateWebService);
    }
}

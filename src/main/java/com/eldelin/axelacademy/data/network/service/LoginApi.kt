/*
 * Signs a user in with the OAuth2 password grant and exposes only completion or failure.
 */
package com.eldelin.axelacademy.data.network.service

import com.jalverex.webservices.oauth2.ReactiveAuthorizationFactory
import com.jalverex.webservices.oauth2.ReactiveOAuth2

import io.reactivex.Completable

class LoginApi {

    /**
     * ignoreElements discards the token responses, but errors from authorize still reach the
     * subscriber.
     */
    fun doLogin(username: String, password: String): Completable {
        return ReactiveAuthorizationFactory
                .createClientPasswordAuthorizationService(username, password)
                .run(ReactiveOAuth2.getInstance()::authorize)
                .ignoreElements()
    }

}

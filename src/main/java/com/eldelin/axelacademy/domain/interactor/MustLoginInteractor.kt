/*
 * Login is required unless an access token exists whose grant type is not client_credentials.
 */
package com.eldelin.axelacademy.domain.interactor

import com.jalverex.webservices.oauth2.ReactiveOAuth2

class MustLoginInteractor {

    fun execute(): Boolean =
        !(ReactiveOAuth2.getInstance().hasAccessToken() && ReactiveOAuth2.getInstance().grantType != "client_credentials")
}

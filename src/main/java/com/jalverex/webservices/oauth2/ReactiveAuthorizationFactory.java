/*
 * Creates ReactiveAuthorizationService objects for three OAuth2 grants: password, refresh token
 * and client credentials. Each method builds a Retrofit service interface from the RetrofitManager
 * instance. It then calls that service with the token URL, the base headers and the client id and
 * secret held by the ReactiveOAuth2 singleton, plus parameters specific to the grant.
 * RetrofitManager and ReactiveOAuth2 must both be configured first, or their getters throw
 * IllegalStateException. The resulting Observable is wrapped together with an optional grant
 * label, which ReactiveOAuth2.authorize stores after a successful reply.
 */
package com.jalverex.webservices.oauth2;

import com.jalverex.webservices.factory.HeaderBuilderFactory;
import com.jalverex.webservices.manager.RetrofitManager;
import com.jalverex.webservices.oauth2.response.TokenResponse;
import com.jalverex.webservices.oauth2.service.ReactiveAuthorizationService;

import io.reactivex.Observable;

import retrofit2.Response;

public class ReactiveAuthorizationFactory {

    public static ReactiveAuthorizationService createClientPasswordAuthorizationService(String username,
                                                                                        String password) {
        // The password grant also sends the username, the password and SECURE_ID; its "password"
        // label is stored as the grant type once the token arrives.
        Observable<Response<TokenResponse>> authObservable = RetrofitManager.getInstance()
                .getRetrofit()
                .create(ReactiveAuthorizationService.IClientPasswordAuthorizationService.class)
                .authorizeClientPassword(
                ReactiveOAuth2.getInstance().TOKEN_URL,
                HeaderBuilderFactory.createDefaultBaseHeaderBuilder(ReactiveOAuth2.getInstance().APP_NAME)
                        .build(),
                "password",
                ReactiveOAuth2.getInstance().CLIENT_ID,
                ReactiveOAuth2.getInstance().CLIENT_SECRET,
                username,
                password,
                ReactiveOAuth2.getInstance().SECURE_ID);

        return new ReactiveAuthorizationService("password", authObservable);
    }

    /**
     * Only the stored refresh token and the client credentials are sent here; no user credentials
     * are needed.
     */
    public static ReactiveAuthorizationService createRefreshTokenAuthorizationService(String refreshToken) {
        Observable<Response<TokenResponse>> refreshObservable = RetrofitManager.getInstance()
                .getRetrofit()
                .create(ReactiveAuthorizationService.IRefreshTokenAuthorizationService.class)
                .refreshToken(
                ReactiveOAuth2.getInstance().TOKEN_URL,
                HeaderBuilderFactory.createDefaultBaseHeaderBuilder(ReactiveOAuth2.getInstance().APP_NAME)
                        .build(),
                "refresh_token",
                ReactiveOAuth2.getInstance().CLIENT_ID,
                ReactiveOAuth2.getInstance().CLIENT_SECRET,
                refreshToken);

        // The service is built without a grant label, so authorize keeps the stored grant type
        // and, if the reply carries no refresh token, keeps the old refresh token as well.
        return new ReactiveAuthorizationService(refreshObservable);
    }

    public static ReactiveAuthorizationService createClientCredentialsAuthorizationService() {
        // Only the client id and client secret identify the caller; no user or refresh token is
        // involved.
        Observable<Response<TokenResponse>> authCredentialsObservable = RetrofitManager.getInstance().getRetrofit()
                .create(ReactiveAuthorizationService.IClientCredentialsAuthorizationService.class)
                .authorizeClientCredentials(
                        ReactiveOAuth2.getInstance().TOKEN_URL,
                        HeaderBuilderFactory.createDefaultBaseHeaderBuilder(ReactiveOAuth2.getInstance().APP_NAME)
                                .build(),
                        "client_credentials",
                        ReactiveOAuth2.getInstance().CLIENT_ID,
                        ReactiveOAuth2.getInstance().CLIENT_SECRET);

        // getToken repeats this grant by itself when it finds "client_credentials" stored and no
        // live token nor refresh token.
        return new ReactiveAuthorizationService("client_credentials", authCredentialsObservable);
    }
}

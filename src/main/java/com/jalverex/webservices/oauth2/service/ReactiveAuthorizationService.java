/*
 * Pairs a token request Observable with an optional grant type and declares the Retrofit
 * interfaces that produce such requests. Each interface method is a form-encoded POST for one
 * OAuth2 grant: password, refresh token or client credentials. Callers build the Observable from
 * one of these interfaces and wrap it here, together with the grant type it belongs to. Nothing is
 * sent while the object is built; the request runs only when a caller subscribes to what call()
 * returns.
 */
package com.jalverex.webservices.oauth2.service;

import com.jalverex.webservices.oauth2.response.TokenResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * A token request together with the grant type it stores once it succeeds (null keeps the stored
 * one).
 */
public class ReactiveAuthorizationService {

    /**
     * Null only when the one-argument constructor built this object.
     */
    private final String grantType;
    private final Observable<Response<TokenResponse>> request;

    public ReactiveAuthorizationService(String grantType, Observable<Response<TokenResponse>> request) {
        this.grantType = grantType;
        this.request = request;
    }

    public ReactiveAuthorizationService(Observable<Response<TokenResponse>> request) {
        this(null, request);
    }

    public String getGrantType() {
        return grantType;
    }

    /**
     * Returns the same Observable instance each time and builds or sends nothing itself.
     */
    public Observable<Response<TokenResponse>> call() {
        return request;
    }

    public interface IClientPasswordAuthorizationService {
        @POST
        @FormUrlEncoded
        Observable<Response<TokenResponse>> authorizeClientPassword(@Url String url,
                                                                    @HeaderMap Map<String, String> headers,
                                                                    @Field("grant_type") String grantType,
                                                                    @Field("client_id") String clientId,
                                                                    @Field("client_secret") String clientSecret,
                                                                    @Field("username") String username,
                                                                    @Field("password") String password,
                                                                    @Field("secure_id") String secureId);
    }

    public interface IRefreshTokenAuthorizationService {
        /**
         * Same form as the password grant, except that a refresh_token field takes the place of
         * the username, password and secure_id fields.
         */
        @POST
        @FormUrlEncoded
        Observable<Response<TokenResponse>> refreshToken(@Url String url,
                                                         @HeaderMap Map<String, String> headers,
                                                         @Field("grant_type") String grantType,
                                                         @Field("client_id") String clientId,
                                                         @Field("client_secret") String clientSecret,
                                                         @Field("refresh_token") String refreshToken);
    }

    public interface IClientCredentialsAuthorizationService {
        /**
         * Sends only the grant type and the client's own id and secret, with no user fields.
         */
        @POST
        @FormUrlEncoded
        Observable<Response<TokenResponse>> authorizeClientCredentials(@Url String url,
                                                                       @HeaderMap Map<String, String> headers,
                                                                       @Field("grant_type") String grantType,
                                                                       @Field("client_id") String clientId,
                                                                       @Field("client_secret") String clientSecret);
    }
}

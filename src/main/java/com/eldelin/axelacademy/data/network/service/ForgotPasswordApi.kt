/*
 * Sends a password-reset request for one email address as a URL-encoded form POST with OAuth2
 * headers. generateWebService builds a Retrofit proxy of IForgotPasswordApi from the shared
 * RetrofitManager, then adds the default OAuth headers. It returns the call's Observable of
 * ForgotPasswordResponse without subscribing to it.
 */
package com.eldelin.axelacademy.data.network.service

import com.eldelin.axelacademy.data.network.request.ForgotPasswordRequest
import com.eldelin.axelacademy.data.network.response.ForgotPasswordResponse
import com.jalverex.webservices.factory.HeaderBuilderFactory
import com.jalverex.webservices.manager.RetrofitManager
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import com.jalverex.webservices.oauth2.service.ReactiveOAuth2WebService

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

class ForgotPasswordApi(private val request: ForgotPasswordRequest) : ReactiveOAuth2WebService<ForgotPasswordResponse>() {

    override fun generateWebService(): Observable<ForgotPasswordResponse> {
        val api = RetrofitManager.getInstance().retrofit.create(IForgotPasswordApi::class.java)
        val oAuth2 = ReactiveOAuth2.getInstance()
        // The access token is read when generateWebService runs, not when this object is built, so
        // the header carries whatever token ReactiveOAuth2 holds at that moment.
        val headers = HeaderBuilderFactory.createDefaultOAuthHeaderBuilder("SampleApp", oAuth2.accessToken).build()
        return api.forgotPassword("https://api.service.example/app/service/v1/password",
                headers,
                request.email)
    }

    interface IForgotPasswordApi {
        @POST
        @FormUrlEncoded
        fun forgotPassword(@Url url: String,
                           @HeaderMap headers: Map<String, String>,
                           @Field(value = "email") email: String?): Observable<ForgotPasswordResponse>
    }

}

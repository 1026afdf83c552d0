/*
 * Registers a product for a user as a URL-encoded form POST with OAuth2 headers.
 * generateWebService takes the shared Retrofit instance and the current access token, and formats
 * the request date with DateUtils.ITALIAN_DATE_FORMAT. It passes the serial, model, note,
 * signature, points, email and pwd to IRegisterProductApi.register and returns that call's
 * Observable of RegisterProductResponse.
 */
package com.eldelin.axelacademy.data.network.service

import com.eldelin.axelacademy.data.network.request.RegisterProductRequest
import com.eldelin.axelacademy.data.network.response.RegisterProductResponse
import com.jalverex.common.util.DateUtils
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

class RegisterProductApi(private val request: RegisterProductRequest) : ReactiveOAuth2WebService<RegisterProductResponse>() {

    /**
     * The arguments follow register's parameters in order. Keep them aligned: most are String?, so
     * a swap still compiles and sends values under the wrong field names.
     */
    override fun generateWebService(): Observable<RegisterProductResponse> {
        val api = RetrofitManager.getInstance().retrofit.create(IRegisterProductApi::class.java)
        val oAuth2 = ReactiveOAuth2.getInstance()
        val headers = HeaderBuilderFactory.createDefaultOAuthHeaderBuilder("SampleApp", oAuth2.accessToken).build()
        // The date becomes text before the call, so register declares it as a non-null String and
        // it is always sent. Its pattern comes from DateUtils rather than from this class.
        return api.register("https://api.service.example/app/service/v1/product",
                headers,
                request.serial,
                request.model,
                DateUtils.ITALIAN_DATE_FORMAT.format(request.date),
                request.note,
                request.signature,
                request.points,
                request.email,
                request.pwd)
    }

    /**
     * Retrofit drops null String? fields from the form. points is an Int, so it is always written
     * as its decimal text; for example, 150 is sent as 150.
     */
    interface IRegisterProductApi {
        @POST
        @FormUrlEncoded
        fun register(@Url url: String,
                     @HeaderMap headers: Map<String, String>,
                     @Field(value = "serial") serial: String?,
                     @Field(value = "model") model: String?,
                     @Field(value = "date") date: String,
                     @Field(value = "note") note: String?,
                     @Field(value = "signature") signature: String?,
                     @Field(value = "points") points: Int,
                     @Field(value = "email") email: String?,
                     @Field(value = "pwd") pwd: String?): Observable<RegisterProductResponse>
    }

}

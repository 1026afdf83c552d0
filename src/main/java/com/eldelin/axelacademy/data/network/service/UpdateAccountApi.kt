/*
 * Updates an existing account by sending the fields of an UpdateAccountRequest as a URL-encoded
 * form POST with OAuth2 headers. generateWebService builds the IUpdateAccountApi proxy from the
 * shared RetrofitManager and attaches default OAuth headers carrying the access token read at call
 * time. It forwards every request property to update and returns its Observable of
 * UpdateAccountResponse.
 */
package com.eldelin.axelacademy.data.network.service

import com.eldelin.axelacademy.data.network.request.UpdateAccountRequest
import com.eldelin.axelacademy.data.network.response.UpdateAccountResponse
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

class UpdateAccountApi(private val request: UpdateAccountRequest) : ReactiveOAuth2WebService<UpdateAccountResponse>() {

    override fun generateWebService(): Observable<UpdateAccountResponse> {
        val api = RetrofitManager.getInstance().retrofit.create(IUpdateAccountApi::class.java)
        val oAuth2 = ReactiveOAuth2.getInstance()
        val headers = HeaderBuilderFactory.createDefaultOAuthHeaderBuilder("SampleApp", oAuth2.accessToken).build()
        // The arguments map one to one, in order, onto update's nine String? fields, so the
        // compiler will not catch a reordering.
        return api.update("https://api.service.example/app/service/v1/update",
                headers,
                request.email,
                request.password,
                request.name,
                request.surname,
                request.business,
                request.vat,
                request.city,
                request.province,
                request.phone)
    }

    interface IUpdateAccountApi {
        @POST
        @FormUrlEncoded
        fun update(@Url url: String,
                   @HeaderMap headers: Map<String, String>,
                   @Field(value = "email") email: String?,
                   @Field(value = "password") password: String?,
                   @Field(value = "name") name: String?,
                   @Field(value = "surname") surname: String?,
                   @Field(value = "business") business: String?,
                   @Field(value = "vat") vat: String?,
                   @Field(value = "city") city: String?,
                   @Field(value = "province") province: String?,
                   @Field(value = "phone") phone: String?): Observable<UpdateAccountResponse>
    }


}

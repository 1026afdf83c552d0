/*
 * Fetches the account details with an authorized GET and emits them as a GetUserResponse.
 * generateWebService obtains a Retrofit proxy of IGetUserApi and builds default OAuth headers from
 * the current ReactiveOAuth2 access token. It returns the proxy's Observable unchanged.
 */
package com.eldelin.axelacademy.data.network.service

import com.eldelin.axelacademy.data.network.response.GetUserResponse
import com.jalverex.webservices.factory.HeaderBuilderFactory
import com.jalverex.webservices.manager.RetrofitManager
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import com.jalverex.webservices.oauth2.service.ReactiveOAuth2WebService

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

class GetUserApi : ReactiveOAuth2WebService<GetUserResponse>() {

    override fun generateWebService(): Observable<GetUserResponse> {
        val api = RetrofitManager.getInstance().retrofit.create(IGetUserApi::class.java)
        val oAuth2 = ReactiveOAuth2.getInstance()
        val headers = HeaderBuilderFactory.createDefaultOAuthHeaderBuilder("SampleApp", oAuth2.accessToken).build()
        return api.getUser("https://api.service.example/app/service/v1/details",
                headers)
    }

    interface IGetUserApi {
        @GET
        fun getUser(@Url url: String,
                    @HeaderMap headers: Map<String, String>): Observable<GetUserResponse>
    }

}

/*
 * Fetches the levels resource with an authorized GET and emits it as a GetLevelsResponse.
 * generateWebService creates the Retrofit proxy from the shared RetrofitManager and builds default
 * OAuth headers from the current ReactiveOAuth2 token. It hands back the Retrofit Observable
 * unsubscribed, so the request goes out only when it is subscribed.
 */
package com.eldelin.axelacademy.data.network.service

import com.eldelin.axelacademy.data.network.response.GetLevelsResponse
import com.jalverex.webservices.factory.HeaderBuilderFactory
import com.jalverex.webservices.manager.RetrofitManager
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import com.jalverex.webservices.oauth2.service.ReactiveOAuth2WebService

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

class GetLevelsApi : ReactiveOAuth2WebService<GetLevelsResponse>() {

    override fun generateWebService(): Observable<GetLevelsResponse> {
        val api = RetrofitManager.getInstance().retrofit.create(IGetLevelsApi::class.java)
        val oAuth2 = ReactiveOAuth2.getInstance()
        val headers = HeaderBuilderFactory.createDefaultOAuthHeaderBuilder("SampleApp", oAuth2.accessToken).build()
        return api.getLevels("https://api.service.example/app/service/v1/levels",
                headers)
    }

    interface IGetLevelsApi {
        @GET
        fun getLevels(@Url url: String,
                      @HeaderMap headers: Map<String, String>): Observable<GetLevelsResponse>
    }

}

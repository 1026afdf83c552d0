/*
 * Fetches the user's score with an authorized GET and emits it as a GetScoreResponse.
 * generateWebService creates a Retrofit proxy of IGetScoreApi and builds default OAuth headers
 * with the access token current at call time. It returns that proxy's Observable, and no request
 * is made until something subscribes.
 */
package com.eldelin.axelacademy.data.network.service

import com.eldelin.axelacademy.data.network.response.GetScoreResponse
import com.jalverex.webservices.factory.HeaderBuilderFactory
import com.jalverex.webservices.manager.RetrofitManager
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import com.jalverex.webservices.oauth2.service.ReactiveOAuth2WebService

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

class GetScoreApi : ReactiveOAuth2WebService<GetScoreResponse>() {

    override fun generateWebService(): Observable<GetScoreResponse> {
        val api = RetrofitManager.getInstance().retrofit.create(IGetScoreApi::class.java)
        val oAuth2 = ReactiveOAuth2.getInstance()
        // If authorization has not run yet, this still builds headers from whatever accessToken
        // currently holds.
        val headers = HeaderBuilderFactory.createDefaultOAuthHeaderBuilder("SampleApp", oAuth2.accessToken).build()
        return api.getScore("https://api.service.example/app/service/v1/score",
                headers)
    }

    interface IGetScoreApi {
        @GET
        fun getScore(@Url url: String,
                     @HeaderMap headers: Map<String, String>): Observable<GetScoreResponse>
    }

}

/*
 * OkHttp interceptor that turns HTTP 401 responses into domain exceptions. It lets the request
 * proceed first. On a 401 it parses the JSON body as an UnauthorizedResponse and throws an
 * exception chosen by the error code; every other response passes through unchanged. As a result,
 * callers of the HTTP client see an exception instead of a 401 response.
 */
package com.eldelin.axelacademy.data.network

import com.jalverex.webservices.oauth2.response.UnauthorizedResponse
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.exception.login.UserCredentialsChangedException
import com.eldelin.axelacademy.domain.exception.login.UserDeletedException
import com.eldelin.axelacademy.domain.exception.login.UserDisabledException
import com.eldelin.axelacademy.domain.exception.login.UserNotExistsException
import com.eldelin.axelacademy.domain.exception.login.WrongCredentialsException
import com.jalverex.common.util.DateUtils
import com.jalverex.webservices.factory.GsonBuilderFactory
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class UnauthorizedInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        // Only status 401 is inspected; other error statuses such as 403 reach the caller as
        // ordinary responses.
        if (originalResponse.code() == 401) {
            val gson = GsonBuilderFactory.createEgeaGsonBuilder(DateUtils.EGEA_WS_DATE_FORMAT).create()
            // Reads the whole body, which can be consumed only once; this is harmless because this
            // branch always throws and never returns the response.
            val parsedResponse: UnauthorizedResponse = gson.fromJson(originalResponse.body()!!.string(), UnauthorizedResponse::class.java)
            // Codes 450, 455, 470, 480 and 490 each map to a specific login exception; any other
            // code, a missing one included, ends in GenericErrorException.
            if (parsedResponse.error == "450") {
                throw WrongCredentialsException()
            } else if (parsedResponse.error == "455") {
                throw UserCredentialsChangedException()
            } else if (parsedResponse.error == "470") {
                throw UserNotExistsException()
            } else if (parsedResponse.error == "480") {
                throw UserDeletedException()
            } else if (parsedResponse.error == "490") {
                throw UserDisabledException()
            } else {
                throw GenericErrorException()
            }
        } else {
            return originalResponse
        }
    }
}

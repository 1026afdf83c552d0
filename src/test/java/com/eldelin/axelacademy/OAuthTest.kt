/*
 * Checks how the shared ReactiveOAuth2 instance keeps tokens as the app logs in, calls the API and
 * meets server errors, with StubServer answering. Each test runs a call through LoginApi or
 * another API class and blocks on its Rx result. It then reads the instance's access token, grant
 * type and refresh token. Writing 0 to "oauth2_expires_in" in oauthPrefs stands for an expired
 * token. The next call must then leave a different access token behind, which shows the token was
 * renewed before the request.
 */
package com.eldelin.axelacademy

import com.eldelin.axelacademy.data.network.service.ClientCredentialsApi
import com.eldelin.axelacademy.data.network.service.GetLevelsApi
import com.eldelin.axelacademy.data.network.service.GetScoreApi
import com.eldelin.axelacademy.data.network.service.LoginApi
import com.eldelin.axelacademy.domain.exception.login.UserCredentialsChangedException
import com.eldelin.axelacademy.domain.exception.login.UserDeletedException
import com.eldelin.axelacademy.domain.exception.login.UserDisabledException
import com.eldelin.axelacademy.domain.exception.login.UserNotExistsException
import com.eldelin.axelacademy.domain.exception.login.WrongCredentialsException
import com.eldelin.axelacademy.domain.interactor.MustLoginInteractor
import com.eldelin.stubserver.StubServer
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OAuthTest : AppTestBase() {

    /**
     * A getter, so every read calls ReactiveOAuth2.getInstance() again instead of keeping one
     * instance for the whole test.
     */
    private val oauth get() = ReactiveOAuth2.getInstance()

    @Test
    fun passwordLoginThenClientCredentials() {
        LoginApi().doLogin("mario.rossi@example.com", "Password1").blockingAwait()
        assertTrue(oauth.hasAccessToken())
        assertEquals("password", oauth.grantType)
        assertFalse(MustLoginInteractor().execute())

        // The client-credentials reply has no refresh token and no user behind it, so the password
        // session's refresh token is gone and MustLoginInteractor again asks for a login.
        ClientCredentialsApi().call().blockingFirst()
        assertEquals("client_credentials", oauth.grantType)
        assertNull(oauth.refreshToken)
        assertTrue(MustLoginInteractor().execute())

        // The renewed token keeps the client_credentials grant, since no refresh token is stored
        // to renew with. The levels endpoint accepts a token without an account, so the call still
        // returns three levels.
        oauthPrefs.edit().putLong("oauth2_expires_in", 0).commit()
        val before = oauth.accessToken
        assertEquals(3, GetLevelsApi().call().blockingFirst().data.levels.size)
        assertNotEquals(before, oauth.accessToken)
        assertEquals("client_credentials", oauth.grantType)
    }

    @Test
    fun expiredTokenIsRefreshedBeforeTheCall() {
        LoginApi().doLogin("mario.rossi@example.com", "Password1").blockingAwait()
        val before = oauth.accessToken
        // Expires the password token right after login. GetScoreApi needs a token tied to an
        // account, so its 120 points arrive only if the renewal keeps the password grant and does
        // not fall back to client credentials.
        oauthPrefs.edit().putLong("oauth2_expires_in", 0).commit()

        assertEquals(120, GetScoreApi().call().blockingFirst().data.points)
        assertNotEquals(before, oauth.accessToken)
        assertEquals("password", oauth.grantType)

        // A second expiry renews again with the same refresh token: the refresh reply carries
        // none, so the client keeps the first one, and StubServer has pointed it at the newest
        // token.
        oauthPrefs.edit().putLong("oauth2_expires_in", 0).commit()
        assertEquals(120, GetScoreApi().call().blockingFirst().data.points)
    }

    @Test
    fun eachUnauthorizedCodeReachesTheCallerAndResetsTokens() {
        // Each pair meets a different 401 code from StubServer: wrong password 450, unknown email
        // 470, deleted account 480, disabled account 490. Each code must reach the caller as its
        // own exception.
        val cases = mapOf(
            ("mario.rossi@example.com" to "wrong") to WrongCredentialsException::class.java,
            ("nobody@example.com" to "Password1") to UserNotExistsException::class.java,
            ("deleted.user@example.com" to "Password4") to UserDeletedException::class.java,
            ("disabled.user@example.com" to "Password3") to UserDisabledException::class.java
        )
        for ((credentials, expected) in cases) {
            // A fresh valid login each round gives the failed login tokens to clear, so the checks
            // below show that a rejected login also ends the session before it.
            LoginApi().doLogin("luca.bianchi@example.com", "Password2").blockingAwait()
            // Completable.blockingGet returns the error instead of throwing it, or null on
            // success, hence the !! below.
            val error = LoginApi().doLogin(credentials.first, credentials.second).blockingGet()
            assertEquals(expected, error!!.javaClass)
            assertFalse(oauth.hasAccessToken())
            assertEquals("", oauth.grantType)
        }

        LoginApi().doLogin("luca.bianchi@example.com", "Password2").blockingAwait()
        // changePassword stamps the change one millisecond past the current time, so it is later
        // than the token's issue time even within the same millisecond. The forced renewal then
        // gets 455, which must surface as UserCredentialsChangedException and clear the tokens.
        StubServer.changePassword("luca.bianchi@example.com", "Changed22")
        oauthPrefs.edit().putLong("oauth2_expires_in", 0).commit()
        // ignoreElements turns the score Observable into a Completable, so blockingGet hands back
        // the error the call ends with.
        val error = GetScoreApi().call().ignoreElements().blockingGet()
        assertEquals(UserCredentialsChangedException::class.java, error!!.javaClass)
        assertFalse(oauth.hasAccessToken())
    }
}

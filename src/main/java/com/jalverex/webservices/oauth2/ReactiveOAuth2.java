/*
 * Keeps OAuth2 tokens in SharedPreferences and provides a usable access token as an Observable.
 * createOAuth2 must run first to set the singleton. After that, getToken returns the stored token
 * while it is still alive; otherwise it refreshes the token or repeats a client credentials grant.
 * authorize runs a service, writes the returned tokens, absolute expiry and grant type back to the
 * preferences, and wipes them all on any error. The stored keys are oauth2_access_token,
 * oauth2_refresh_token, oauth2_expires_in (epoch milliseconds) and oauth2_grant_type.
 */
package com.jalverex.webservices.oauth2;

import android.content.SharedPreferences;
import android.util.Log;

import com.jalverex.webservices.exception.EgeaHttpException;
import com.jalverex.webservices.factory.GsonBuilderFactory;
import com.jalverex.webservices.oauth2.exception.UnauthorizedException;
import com.jalverex.webservices.oauth2.response.TokenResponse;
import com.jalverex.webservices.oauth2.response.UnauthorizedResponse;
import com.jalverex.webservices.oauth2.service.ReactiveAuthorizationService;

import io.reactivex.Observable;

import java.util.Date;

/**
 * Classe che serve per utilizzare i servizi con l'autenticazione OAuth2
 */
public final class ReactiveOAuth2 {

    private static final String TAG = "ReactiveOAuth2";

    /**
     * These fields are package-visible so that ReactiveAuthorizationFactory can read them when it
     * builds token requests.
     */
    final String CLIENT_ID;
    final String CLIENT_SECRET;
    final String TOKEN_URL;
    final String APP_NAME;
    final String SECURE_ID;
    final SharedPreferences OAUTH2_PREFS;

    /**
     * Safety margin in milliseconds taken off the stored expiry, so a token that expires within
     * the next second already counts as expired.
     */
    private long expireDelay = 1000;

    private static ReactiveOAuth2 instance;

    public static ReactiveOAuth2 getInstance() {
        // Every getter path depends on this check, so any use of the class before createOAuth2
        // fails immediately.
        if (instance == null)
            throw new IllegalStateException("OAuth2 not configured correctly");

        return instance;
    }

    /**
     * Overload that passes a null callback to the full version.
     */
    public static synchronized void createOAuth2(String clientId,
                                                 String clientSecret,
                                                 String tokenUrl,
                                                 String loginUrl,
                                                 SharedPreferences OAUTH_PREFS,
                                                 String appName,
                                                 String secureId) {
        createOAuth2(clientId, clientSecret, tokenUrl, loginUrl, OAUTH_PREFS, appName, secureId, null);
    }

    public static synchronized void createOAuth2(String clientId,
                                                 String clientSecret,
                                                 String tokenUrl,
                                                 String loginUrl,
                                                 SharedPreferences OAUTH_PREFS,
                                                 String appName,
                                                 String secureId,
                                                 Class<?> callback) {
        // Reconfiguring first wipes the tokens stored in the previous instance's preferences, then
        // replaces the singleton.
        if (instance != null) {
            Log.w(TAG, "Attention! override previous OAuth configuration");
            instance.resetOAuth();
        }
        instance = new ReactiveOAuth2(clientId, clientSecret, tokenUrl, loginUrl, OAUTH_PREFS, appName, secureId, callback);
    }

    private ReactiveOAuth2(String clientId, String clientSecret, String tokenUrl, String loginUrl, SharedPreferences oauthPrefs, String appName, String secureId, Class<?> callback) {
        this.CLIENT_ID = clientId;
        this.CLIENT_SECRET = clientSecret;
        this.TOKEN_URL = tokenUrl;
        this.OAUTH2_PREFS = oauthPrefs;
        this.APP_NAME = appName;
        this.SECURE_ID = secureId;
    }

    /**
     * Checks run in this order: live token, stored refresh token, client credentials grant. For
     * example, with a stored expiry of 100000, a current time of 98500 passes 98500 <= 99000 and
     * the stored token is returned, while 99200 fails the check. When no expiry is stored, the
     * default of 0 makes the check fail for any current time.
     */
    public Observable<TokenResponse> getToken() {
        //INTERROGO LE PREFERENCES PER OTTENERE IL TOKEN E MI ASSICURO CHE SIA ANCORA VALIDO TENENDO CONTO DEL TEMPO NECESSARIO PER UNA NUOVA CHIAMATA
        if (new Date().getTime() <= OAUTH2_PREFS.getLong("oauth2_expires_in", 0) - expireDelay) {
            Log.d(TAG, "ALIVE_TOKEN");
            Log.d(TAG, "ACCESS_TOKEN present: " + hasAccessToken());
            Log.d(TAG, "REFRESH_TOKEN present: " + (OAUTH2_PREFS.getString("oauth2_refresh_token", null) != null));
            Log.i(TAG, "current time: " + new Date().getTime());
            Log.i(TAG, "expire time: " + OAUTH2_PREFS.getLong("oauth2_expires_in", 0));

            // The token is rebuilt from the preferences, so expiresIn here holds the absolute
            // expiry in milliseconds, not the seconds the server sent.
            TokenResponse token = new TokenResponse();

            token.setAccessToken(OAUTH2_PREFS.getString("oauth2_access_token", null));
            token.setRefreshToken(OAUTH2_PREFS.getString("oauth2_refresh_token", null));
            token.setExpiresIn(OAUTH2_PREFS.getLong("oauth2_expires_in", 0));

            return Observable.just(token);
        } else if (OAUTH2_PREFS.getString("oauth2_refresh_token", null) != null) {
            // An expired token with a refresh token present is renewed whatever grant first
            // produced it.
            return refreshToken();
        } else if (!hasAccessToken() || getGrantType().equals("client_credentials")) {
            // This branch is reached when no access token is stored or the grant is
            // client_credentials; only the latter can obtain a new token on its own.
            if (getGrantType().equals("client_credentials")) {
                return clientCredentialsToken();
            } else {
                // With no access token and no client credentials grant, a grant such as password
                // has to be run through authorize first.
                return Observable.error(new IllegalStateException("Authorization not completed, " +
                        "before use OAuth2 a type of Authorization request must be performed"));
            }
        }

        // Reached when an access token of another grant is stored but expired and no refresh
        // token exists.
        return Observable.error(new IllegalStateException("Impossible refresh token"));
    }

    /**
     * Effettua il refresh del token
     */
    protected Observable<TokenResponse> refreshToken() { return authorize(ReactiveAuthorizationFactory.createRefreshTokenAuthorizationService(getRefreshToken())); }

    /**
     * Effettua l'autorizzazione con il client credentials
     */
    protected Observable<TokenResponse> clientCredentialsToken() { return authorize(ReactiveAuthorizationFactory.createClientCredentialsAuthorizationService()); }

    /**
     * Serve per verificare l'esistenza o meno di un access token
     */
    public boolean hasAccessToken() { return (OAUTH2_PREFS.getString("oauth2_access_token", null)!=null);}

    /**
     * Serve ad ottenere l'access token
     */
    public String getAccessToken() {
        return OAUTH2_PREFS.getString("oauth2_access_token", null);
    }

    /**
     * Serve ad ottenere il refresh token
     */
    public String getRefreshToken() {
        return OAUTH2_PREFS.getString("oauth2_refresh_token", null);
    }

    /**
     * Returns "" instead of null when no grant is stored, which lets getToken call equals on it.
     * resetOAuth's null put removes the key, so a reset store also reads as "".
     */
    public String getGrantType() {
        return OAUTH2_PREFS.getString("oauth2_grant_type", "");
    }

    /**
     * Effettua l'autenticazione a partire da un servizio di autorizzazione
     */
    public Observable<TokenResponse> authorize(ReactiveAuthorizationService authorizationService) {
        // call() emits Retrofit Responses; flatMap turns a success with a body into the
        // TokenResponse and any other response into an error.
        return authorizationService.call()
                .flatMap(response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        return Observable.just(response.body());
                    } else {
                        // A 401 body is parsed with the Gson that reads only exposed fields, and
                        // the result is wrapped in UnauthorizedException for the caller.
                        if (response.code() == 401) {
                            UnauthorizedResponse unauthorizedResponse =
                                    GsonBuilderFactory.createEgeaGsonBuilder().create()
                                            .fromJson(response.errorBody().string(), UnauthorizedResponse.class);
                            return Observable.error(new UnauthorizedException(unauthorizedResponse));
                        } else {
                            // For any other failure a missing error body becomes an empty string,
                            // so EgeaHttpException always receives text.
                            String errorBody= (response.errorBody()!=null) ? response.errorBody().string() : "";
                            return Observable.error(new EgeaHttpException(errorBody));
                        }
                    }
                })
                .doOnNext(response -> {
                    // commit() writes synchronously, so a following getToken sees the new token.
                    // Expiry is now plus expires_in seconds; 1000L keeps the product in long
                    // arithmetic. A refresh reply without a new refresh token keeps the stored one.
                    OAUTH2_PREFS.edit().putString("oauth2_access_token", response.getAccessToken())
                            .putString("oauth2_refresh_token", response.getRefreshToken() == null
                                    && authorizationService.getGrantType() == null
                                    ? getRefreshToken() : response.getRefreshToken())
                            .putLong("oauth2_expires_in", new Date().getTime() + response.getExpiresIn() * 1000L).commit();
                    // Only services that carry a grant label overwrite the stored grant type. A
                    // refresh leaves the previous value, so a later getToken still recognises
                    // client_credentials.
                    if (authorizationService.getGrantType() != null) {
                        OAUTH2_PREFS.edit().putString("oauth2_grant_type", authorizationService.getGrantType()).commit();
                    }
                })
                .doOnError(throwable -> {
                    // Any failure, including a rejected refresh, clears every stored token. The
                    // next getToken therefore finds no token and, with the grant type gone,
                    // reports that authorization is not completed.
                    resetOAuth();
                });
    }

    /**
     * Disconnette e resetta i dati sui Token
     */
    public synchronized void resetOAuth() {
        // All four keys are changed in one editor and written synchronously by commit. The null
        // strings remove their keys, and an expiry of 0 makes getToken treat any token as expired.
        SharedPreferences.Editor prefsEdit = OAUTH2_PREFS.edit();

        prefsEdit.putString("oauth2_access_token", null);
        prefsEdit.putLong("oauth2_expires_in", 0);
        prefsEdit.putString("oauth2_refresh_token", null);
        prefsEdit.putString("oauth2_grant_type", null);

        prefsEdit.commit();
    }
}

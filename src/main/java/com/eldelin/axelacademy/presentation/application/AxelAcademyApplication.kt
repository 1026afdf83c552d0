/*
 * Sets up process-wide services when the app starts. Koin is started first because the later steps
 * fetch SharedPreferences, the UnauthorizedInterceptor and the LastUpdateManager from it. After
 * that the OAuth2 client, the shared Retrofit instance and the update manager are configured, and
 * the font names are registered last.
 */
package com.eldelin.axelacademy.presentation.application

import android.content.SharedPreferences
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.data.network.UnauthorizedInterceptor
import com.eldelin.axelacademy.presentation.di.module.appModule
import com.eldelin.axelacademy.presentation.di.module.databaseModule
import com.eldelin.axelacademy.presentation.di.module.interactorModule
import com.eldelin.axelacademy.presentation.di.module.mapperModule
import com.eldelin.axelacademy.presentation.di.module.networkModule
import com.eldelin.axelacademy.presentation.di.module.repositoryModule
import com.jalverex.common.BaseApplication
import com.jalverex.common.fontviews.FontConfiguration
import com.jalverex.common.manager.TypefaceManager
import com.jalverex.webservices.factory.GsonBuilderFactory
import com.jalverex.webservices.factory.RetrofitBuilderFactory
import com.jalverex.webservices.manager.LastUpdateManager
import com.jalverex.webservices.manager.RetrofitManager
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named

class AxelAcademyApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // startKoin may run only once per process, and Application.onCreate runs once per process.
        val koin = startKoin {
            androidContext(this@AxelAcademyApplication)
            modules(appModule, databaseModule, interactorModule, mapperModule, networkModule, repositoryModule)
        }.koin

        // Uses the preferences bound under "oauth_prefs", which are separate from the "app_prefs"
        // instance given to LastUpdateManager. The fourth argument is passed as null.
        ReactiveOAuth2.createOAuth2(
            getString(R.string.oauth_client_id),
            getString(R.string.oauth_client_secret),
            getString(R.string.oauth_token_url),
            null,
            koin.get<SharedPreferences>(named("oauth_prefs")),
            getString(R.string.oauth_app_name),
            getString(R.string.oauth_secure_id)
        )

        // The OkHttp client built here carries UnauthorizedInterceptor, so the interceptor sees
        // each call made through this Retrofit.
        RetrofitManager.getInstance().setRetrofit(
            RetrofitBuilderFactory.createEgeaRxRetrofitBuilder(
                getString(R.string.base_url),
                GsonBuilderFactory.createEgeaGsonBuilder().create()
            )
                .client(OkHttpClient.Builder().addInterceptor(koin.get<UnauthorizedInterceptor>()).build())
                .build()
        )

        // The delay between updates is read from an integer resource and widened to Long.
        koin.get<LastUpdateManager>().init(
            LastUpdateManager.ConfigurationBuilder()
                .setSharedPreferences(koin.get(named("app_prefs")))
                .setDelayBetweenUpdates(resources.getInteger(R.integer.update_delay_ms).toLong())
                .build()
        )

        // Each font weight gets the string of the same name, except iconMaterial, which is stored
        // in lower case as "iconmaterial".
        TypefaceManager.getInstance().setFontConfiguration(FontConfiguration().apply {
            bold = "bold"
            semibold = "semibold"
            regular = "regular"
            light = "light"
            extralight = "extralight"
            icon = "icon"
            icon2 = "icon2"
            iconMaterial = "iconmaterial"
        })
    }
}

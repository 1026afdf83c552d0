/*
 * Registers three network helpers as Koin singletons, each built once on first lookup and shared
 * afterward.
 */
package com.eldelin.axelacademy.presentation.di.module

import com.eldelin.axelacademy.data.network.UnauthorizedInterceptor
import com.eldelin.axelacademy.data.network.service.ClientCredentialsApi
import com.eldelin.axelacademy.domain.utils.NetworkManager
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val networkModule = module{
    // Needs the Koin start-up to supply an Android context.
    single{ NetworkManager(androidApplication()) }
    single{ UnauthorizedInterceptor() }
    single{ ClientCredentialsApi() }
}

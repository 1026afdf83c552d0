/*
 * Koin module for app-wide dependencies: two private SharedPreferences files, the
 * LastUpdateManager instance and Rx schedulers.
 */
package com.eldelin.axelacademy.presentation.di.module

import android.content.Context
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.jalverex.webservices.manager.LastUpdateManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {

    // The file name comes from the context's class simple name, so renaming that class would point
    // to a new, empty preferences file.
    single(named("app_prefs")) {
        androidContext().getSharedPreferences(androidContext().javaClass.simpleName, Context.MODE_PRIVATE)
    }

    single(named("oauth_prefs")) {
        androidContext().getSharedPreferences(
            androidContext().javaClass.simpleName + "_oauth", Context.MODE_PRIVATE
        )
    }

    single {
        LastUpdateManager.getInstance()
    }

    // factory builds a new RxSchedulerFactory on each injection, pairing the main thread with the
    // IO pool.
    factory {
        RxSchedulerFactory(
            AndroidSchedulers.mainThread(),
            Schedulers.io()
        )
    }
}

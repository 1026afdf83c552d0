/*
 * Provides one Room AxelDatabase for the whole app, built on first use from the application
 * context.
 */
package com.eldelin.axelacademy.presentation.di.module

import androidx.room.Room
import com.eldelin.axelacademy.data.database.AxelDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val databaseModule = module {
    single {
        Room.databaseBuilder(androidApplication(), AxelDatabase::class.java, "AxelAcademy_DB")
            .build()
    }
}

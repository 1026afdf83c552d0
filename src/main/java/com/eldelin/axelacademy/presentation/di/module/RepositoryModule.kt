/*
 * Registers both repositories as shared Koin singletons.
 */
package com.eldelin.axelacademy.presentation.di.module

import com.eldelin.axelacademy.data.repository.AccountRepository
import com.eldelin.axelacademy.data.repository.LevelsRepository
import org.koin.dsl.module

val repositoryModule = module{
    // Each get() resolves a constructor argument by type from loaded modules.
    single{ AccountRepository(get(), get()) }
    single{ LevelsRepository(get(), get()) }
}

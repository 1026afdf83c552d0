/*
 * Registers the three network mappers as Koin singletons, so every injection site receives the
 * same instance of each mapper.
 */
package com.eldelin.axelacademy.presentation.di.module

import com.eldelin.axelacademy.data.network.mapper.LevelsMapper
import com.eldelin.axelacademy.data.network.mapper.ScoreValuesMapper
import com.eldelin.axelacademy.data.network.mapper.UserInfoMapper
import org.koin.dsl.module

val mapperModule = module {
    single { LevelsMapper() }
    single { ScoreValuesMapper() }
    single { UserInfoMapper() }
}

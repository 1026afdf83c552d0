/*
 * Registers every domain interactor in a Koin module as a single and builds each one from
 * repositories, mappers, NetworkManager, LastUpdateManager and qualified SharedPreferences taken
 * from the container. None of those dependency types is declared in this module, so they must come
 * from another module loaded with it. Interactors often take other interactors, so asking for one
 * can build a chain: RegisterAccountInteractor leads to LoginInteractor, which leads to
 * GetUserInteractor, GetUserScoreInteractor and then UpdateUserScoresInteractor.
 */
package com.eldelin.axelacademy.presentation.di.module

import android.content.SharedPreferences
import com.eldelin.axelacademy.data.network.mapper.LevelsMapper
import com.eldelin.axelacademy.data.network.mapper.ScoreValuesMapper
import com.eldelin.axelacademy.data.network.mapper.UserInfoMapper
import com.eldelin.axelacademy.data.repository.AccountRepository
import com.eldelin.axelacademy.data.repository.LevelsRepository
import com.eldelin.axelacademy.domain.interactor.DeleteCredentialsInteractor
import com.eldelin.axelacademy.domain.interactor.EditAccountInteractor
import com.eldelin.axelacademy.domain.interactor.ForgotPasswordInteractor
import com.eldelin.axelacademy.domain.interactor.GetLevelsInteractor
import com.eldelin.axelacademy.domain.interactor.GetSaveCredentialsInteractor
import com.eldelin.axelacademy.domain.interactor.GetUserInteractor
import com.eldelin.axelacademy.domain.interactor.GetUserScoreInteractor
import com.eldelin.axelacademy.domain.interactor.LoginInteractor
import com.eldelin.axelacademy.domain.interactor.LogoutInteractor
import com.eldelin.axelacademy.domain.interactor.MustLoginInteractor
import com.eldelin.axelacademy.domain.interactor.RegisterAccountInteractor
import com.eldelin.axelacademy.domain.interactor.SaveAccountInteractor
import com.eldelin.axelacademy.domain.interactor.SaveCredentialsInteractor
import com.eldelin.axelacademy.domain.interactor.SaveLevelsInteractor
import com.eldelin.axelacademy.domain.interactor.SendQRCodeInteractor
import com.eldelin.axelacademy.domain.interactor.UpdateUserScoresInteractor
import com.eldelin.axelacademy.domain.utils.NetworkManager
import com.jalverex.webservices.manager.LastUpdateManager
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin builds each single on its first request and returns that same instance afterwards. The get
 * calls run only when a definition's lambda runs, so the order of the blocks below does not
 * matter.
 */
val interactorModule = module {

    // Interactors

    single {
        // DeleteCredentialsInteractor asks for the same LastUpdateManager type as the levels, user
        // and score interactors.
        DeleteCredentialsInteractor(
            accountRepository = get<AccountRepository>(),
            lastUpdateManager = get<LastUpdateManager>()
        )
    }

    single {
        EditAccountInteractor(
            accountRepository = get<AccountRepository>(),
            networkManager = get<NetworkManager>(),
        )
    }

    single {
        ForgotPasswordInteractor(
            networkManager = get<NetworkManager>(),
        )
    }

    // The first request builds SaveLevelsInteractor if it does not exist yet, and that instance is
    // then shared with any later requester.
    single {
        GetLevelsInteractor(
            lastUpdateManager = get<LastUpdateManager>(),
            mapper = get<LevelsMapper>(),
            saveLevelsInteractor = get<SaveLevelsInteractor>(),
            levelsRepository = get<LevelsRepository>(),
            networkManager = get<NetworkManager>()
        )
    }

    // The "app_prefs" qualifier must match a SharedPreferences definition declared under that
    // name. This block and SaveCredentialsInteractor use the same qualifier, so reads and writes
    // of credentials go to the same preferences.
    single {
        GetSaveCredentialsInteractor(
            sharedPreferences = get<SharedPreferences>(qualifier = named("app_prefs")),
        )
    }

    // SaveAccountInteractor and GetUserScoreInteractor are resolved before GetUserInteractor is
    // built, which creates them on first use.
    single {
        GetUserInteractor(
            saveAccountInteractor = get<SaveAccountInteractor>(),
            getScoreValuesInteractor = get<GetUserScoreInteractor>(),
            accountRepository = get<AccountRepository>(),
            mapper = get<UserInfoMapper>(),
            lastUpdateManager = get<LastUpdateManager>(),
            networkManager = get<NetworkManager>()
        )
    }

    // As a single, GetUserScoreInteractor shares its UpdateUserScoresInteractor with
    // SendQRCodeInteractor.
    single {
        GetUserScoreInteractor(
            lastUpdateManager = get<LastUpdateManager>(),
            mapper = get<ScoreValuesMapper>(),
            updateUserScoresInteractor = get<UpdateUserScoresInteractor>(),
            accountRepository = get<AccountRepository>(),
            networkManager = get<NetworkManager>()
        )
    }

    single {
        // GetUserInteractor also takes GetUserScoreInteractor, so as singles both hold the same
        // instance passed here as getScoreValuesInteractor.
        LoginInteractor(
            getUserInteractor = get<GetUserInteractor>(),
            getScoreValuesInteractor = get<GetUserScoreInteractor>(),
            getLevelsInteractor = get<GetLevelsInteractor>(),
            networkManager = get<NetworkManager>()
        )
    }

    // LogoutInteractor takes only DeleteCredentialsInteractor, so logging out reaches
    // AccountRepository and LastUpdateManager through it.
    single {
        LogoutInteractor(
            deleteCredentialsInteractor = get<DeleteCredentialsInteractor>(),
        )
    }

    single {
        // MustLoginInteractor takes no dependencies.
        MustLoginInteractor()
    }

    // The first request for RegisterAccountInteractor builds LoginInteractor and its whole chain
    // of user, score and levels interactors.
    single {
        RegisterAccountInteractor(
            loginInteractor = get<LoginInteractor>(),
            networkManager = get<NetworkManager>(),
        )
    }

    single {
        SaveAccountInteractor(
            accountRepository = get<AccountRepository>(),
        )
    }

    single {
        SaveCredentialsInteractor(
            sharedPreferences = get<SharedPreferences>(qualifier = named("app_prefs")),
        )
    }

    single {
        SaveLevelsInteractor(
            levelsRepository = get<LevelsRepository>(),
        )
    }

    single {
        SendQRCodeInteractor(
            updateUserScoresInteractor = get<UpdateUserScoresInteractor>(),
            networkManager = get<NetworkManager>()
        )
    }

    // UpdateUserScoresInteractor is reached from both GetUserScoreInteractor and
    // SendQRCodeInteractor, and each of them gets this same instance.
    single {
        UpdateUserScoresInteractor(
            accountRepository = get<AccountRepository>(),
        )
    }
}

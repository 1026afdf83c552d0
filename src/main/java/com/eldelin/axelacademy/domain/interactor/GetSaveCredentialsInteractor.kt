/*
 * Reports the stored SaveCredentials flag from SharedPreferences, or false when it is unset.
 */
package com.eldelin.axelacademy.domain.interactor

import android.content.SharedPreferences
import android.util.Log
import io.reactivex.Single

class GetSaveCredentialsInteractor(
    private val sharedPreferences: SharedPreferences
) {

    fun execute(): Single<Boolean> {
        Log.v("Interactors", "Getting save credentials...")
        // The preference is read when execute is called, not on subscription.
        return Single.just(
            sharedPreferences
                .getBoolean("SaveCredentials", false)
        )
    }
}

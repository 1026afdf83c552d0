/*
 * Stores one boolean under the key "SaveCredentials". apply updates memory at once and writes to
 * disk in the background.
 */
package com.eldelin.axelacademy.domain.interactor

import android.content.SharedPreferences

class SaveCredentialsInteractor(private val sharedPreferences: SharedPreferences) {

    /**
     * Writes the flag that GetSaveCredentialsInteractor reads.
     */
    fun execute(save: Boolean) =
        sharedPreferences.edit().putBoolean("SaveCredentials", save).apply()
}

/*
 * Logs the user out by deleting the stored credentials and returning to the splash screen. When
 * showDialog is true, a dialog explains the reason first, and the navigation happens only when its
 * button is pressed. No navigation takes place when the activity is a LoginActivity.
 */
package com.eldelin.axelacademy.domain.interactor

import android.app.Activity
import android.content.Intent
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.presentation.application.LoginActivity
import com.eldelin.axelacademy.presentation.application.SplashActivity
import com.jalverex.common.dialog.DialogClickListener
import com.jalverex.common.dialog.material.MaterialDialogBuilder
import com.jalverex.common.dialog.material.MaterialDialogButton

class LogoutInteractor(private val deleteCredentialsInteractor: DeleteCredentialsInteractor) {

    fun execute(activity: Activity, showDialog : Boolean, motivation: Motivation) {
        // The deletion is subscribed and left to run, and the code below does not wait for it to
        // finish.
        deleteCredentialsInteractor.execute().subscribe()

        if(showDialog){
            // NONE and USER_NOT_EXISTS both fall into else, so both show the "user not exists"
            // texts.
            val title = when(motivation){
                Motivation.CREDENTIALS_CHANGED -> R.string.dialog_credentials_changed_title
                Motivation.USER_DISABLED -> R.string.dialog_user_disabled_title
                Motivation.USER_DELETED -> R.string.dialog_user_deleted_title
                else -> R.string.dialog_user_not_exists_title
            }
            val content = when(motivation){
                Motivation.CREDENTIALS_CHANGED -> R.string.dialog_credentials_changed_content
                Motivation.USER_DISABLED -> R.string.dialog_user_disabled_content
                Motivation.USER_DELETED -> R.string.dialog_user_deleted_content
                else -> R.string.dialog_user_not_exists_content
            }
            val builder = MaterialDialogBuilder()
            builder.setTitleRes(title)
            builder.setContentRes(content)
            // The single button uses the dialog_forgot_password_btn label, dismisses the dialog
            // and then navigates.
            builder.setPrimaryButton(
                    MaterialDialogButton(
                            R.string.dialog_forgot_password_btn,
                            DialogClickListener { dialog ->
                                dialog.dismiss()
                                goToSplash(activity)
                            }))
            builder.build(activity)
                    .show()
        }else{
            goToSplash(activity)
        }
    }

    private fun goToSplash(activity: Activity) {
        // On the login screen the user stays where they are.
        if (activity !is LoginActivity) {
            activity.finish()
            val intent = Intent(activity, SplashActivity::class.java)
            // CLEAR_TOP together with NEW_TASK opens the splash screen in a task and removes any
            // activities above an existing splash instance there. The current activity has already
            // been finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * NONE has no texts of its own and gets the else branch when a dialog is shown.
     */
    enum class Motivation{
        NONE,
        CREDENTIALS_CHANGED,
        USER_DISABLED,
        USER_DELETED,
        USER_NOT_EXISTS
    }
}

/*
 * Screen where the user enters an email to request a password reset, with the outcome reported
 * back on the same screen. sendRequest checks the field, shows a progress dialog and runs the
 * forgot-password interactor. The request runs on the io scheduler, and its results come back on
 * the ui scheduler. The Disposable is kept in request so onDestroy can stop a running call.
 * Failures become short messages through showError, and success opens a dialog whose button closes
 * the screen.
 */
package com.eldelin.axelacademy.presentation.application

import android.os.Bundle
import android.content.Context
import android.view.View
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.domain.exception.FieldValidationException
import com.eldelin.axelacademy.domain.exception.email.EmailFormatException
import com.eldelin.axelacademy.domain.exception.email.NoUserException
import com.eldelin.axelacademy.domain.interactor.ForgotPasswordInteractor
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.jalverex.common.activity.BaseActivity
import com.jalverex.common.dialog.DialogClickListener
import com.jalverex.common.dialog.material.MaterialDialogBuilder
import com.jalverex.common.dialog.material.MaterialDialogButton
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import android.widget.EditText
import android.widget.TextView
import org.koin.android.ext.android.inject

class ForgotPasswordActivity : BaseActivity() {

    override fun getLayoutResource() = R.layout.activity_forgot_password
    override fun getContext(): Context = this
    internal val forgotPasswordInteractor : ForgotPasswordInteractor by inject()
    internal val rxSchedulerFactory : RxSchedulerFactory by inject()
    /**
     * Each access runs findViewById again instead of caching the view.
     */
    private val emailInput get() = findViewById<EditText>(R.id.emailInput)
    private val errorMessage get() = findViewById<TextView>(R.id.errorMessage)
    /**
     * Replaced on every sendRequest call that passes the empty check, and onDestroy disposes
     * whichever one is stored.
     */
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * A request still running is disposed, so its callbacks do not reach a destroyed screen.
     */
    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    fun sendRequest(view: View)
    {
        // Null text counts as empty through the elvis default, so either case shows the field
        // error and sends nothing.
        if(emailInput.text?.isEmpty() ?: true)
        {
            showError(getString(R.string.error_forgot_password_field))
            return
        }

        var dialog = MaterialDialogBuilder().apply {
            setContentRes(R.string.dialog_forgot_password_loading)
        }.buildProgress(this)

        // The user cannot cancel the progress dialog, so it closes only when onError or onComplete
        // calls dismiss.
        dialog.setCancelable(false)
        dialog.show()

        // Callbacks are observed on the ui scheduler because they touch dialogs and the error
        // view. In onError, FieldValidationException and any other exception both map to the
        // generic message.
        request = forgotPasswordInteractor.execute(email = emailInput.text.toString())
            .subscribeOn(rxSchedulerFactory.ioScheduler)
            .observeOn(rxSchedulerFactory.uiScheduler)
            .subscribeBy(onError = {
                dialog.dismiss()

                when (it) {
                    is EmailFormatException -> showError(getString(R.string.error_email_format))
                    is NoUserException -> showError(getString(R.string.error_login_no_user))
                    is FieldValidationException -> showError(getString(R.string.error_generic))
                    else -> showError(getString(R.string.error_generic))
                }

                it.printStackTrace()
            },
                onComplete = {
                    dialog.dismiss()

                    var dialog = MaterialDialogBuilder().apply {
                        setTitleRes(R.string.dialog_forgot_password_title)
                        setContentRes(R.string.dialog_forgot_password_content)
                        // Tapping the button dismisses the dialog and then finishes the activity.
                        setPrimaryButton(MaterialDialogButton(R.string.dialog_forgot_password_btn,
                            DialogClickListener {
                                it.dismiss()
                                finish()
                            }))
                    }.build(this)

                    dialog.show()
                })
    }

    private fun showError(message : String)
    {
        errorMessage.text = message
        errorMessage.visibility = View.VISIBLE
        // The message is hidden 2000 ms later through a runnable posted to the view.
        errorMessage.postDelayed({ errorMessage.visibility = View.GONE }, 2000)
    }
}

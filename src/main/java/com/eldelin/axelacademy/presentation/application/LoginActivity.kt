/*
 * Login screen that reads an email and password, runs the login interactor off the main thread and
 * reports the outcome either as error text or as an activity result. doLogin shows a progress
 * dialog and keeps the running subscription in request, so onDestroy can dispose it. When the
 * login completes, the save-credentials switch state is stored and the screen finishes with result
 * 3273. Pressing back or asking to register finishes with 7203; only newUser adds extras to the
 * returned intent.
 */
package com.eldelin.axelacademy.presentation.application

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.domain.exception.ERROR_TYPE
import com.eldelin.axelacademy.domain.exception.GenericErrorException
import com.eldelin.axelacademy.domain.exception.PreCheckCredentialsException
import com.eldelin.axelacademy.domain.exception.login.UserCredentialsChangedException
import com.eldelin.axelacademy.domain.exception.login.UserDeletedException
import com.eldelin.axelacademy.domain.exception.login.UserDisabledException
import com.eldelin.axelacademy.domain.exception.login.UserNotExistsException
import com.eldelin.axelacademy.domain.exception.login.WrongCredentialsException
import com.eldelin.axelacademy.domain.interactor.GetSaveCredentialsInteractor
import com.eldelin.axelacademy.domain.interactor.LoginInteractor
import com.eldelin.axelacademy.domain.interactor.LogoutInteractor
import com.eldelin.axelacademy.domain.interactor.SaveAccountInteractor
import com.eldelin.axelacademy.domain.interactor.SaveCredentialsInteractor
import com.eldelin.axelacademy.presentation.application.home.AccountFragment
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.jalverex.common.activity.BaseActivity
import com.jalverex.common.dialog.material.MaterialDialogBuilder
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import org.jetbrains.anko.startActivity
import org.koin.android.ext.android.inject

class LoginActivity: BaseActivity() {

    override fun getContext(): Context {
        return this
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_login
    }

    /**
     * Each interactor is resolved lazily by Koin on first access. The internal ones are visible
     * outside the class within the module.
     */
    internal val loginInteractor: LoginInteractor by inject()
    internal val saveCredentialsInteractor: SaveCredentialsInteractor by inject()
    private val getSaveCredentialsInteractor: GetSaveCredentialsInteractor by inject()
    private val saveAccountInteractor: SaveAccountInteractor by inject()
    internal val rxSchedulerFactory: RxSchedulerFactory by inject()
    private val logoutInteractor: LogoutInteractor by inject()
    /**
     * Holds the latest login subscription so onDestroy can cancel it. Each doLogin call overwrites
     * it.
     */
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * A login still running is disposed, so its callbacks do not reach a destroyed screen.
     */
    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Uses the same code as newUser but returns no data intent, so the caller can tell the two
        // apart only by the missing extras.
        setResult(7203)
        super.onBackPressed()
    }

    /**
     * Bound from the layout as a click handler. The dialog is dismissed in both the error and the
     * completion callback, so it never outlives one login attempt.
     */
    fun doLogin (view: View) {
        val dialog = MaterialDialogBuilder()
                .apply {
                    setContentRes (R.string.login_progress)
                }
                .buildProgress(this)
        dialog.show()

        // The login runs on the IO scheduler and its callbacks run on the UI scheduler, because
        // they touch views. On completion it saves the switch state, returns the launching intent
        // with 3273 and finishes the screen.
        request = loginInteractor.execute(findViewById<EditText>(R.id.emailInput).text.toString(),
                findViewById<EditText>(R.id.passwordInput).text.toString())
                .subscribeOn(rxSchedulerFactory.ioScheduler)
                .observeOn(rxSchedulerFactory.uiScheduler)
                .subscribeBy(
                        onError = {
                        findViewById<TextView>(R.id.errorMessage).setText(R.string.error_generic)

                        if (it is PreCheckCredentialsException) {
                           // The generic text set just above is the fallback. For example, a
                           // PreCheckCredentialsException with an errorType not listed here, or an
                           // unlisted exception type, keeps error_generic. After mapping, the
                           // message is made visible and hidden again 2000 ms later.
                           if (it.errorType == ERROR_TYPE.EMPTY_DATA) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_empty_data)
                          else if (it.errorType == ERROR_TYPE.USERNAME_LENGTH) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_email_length)
                          else if (it.errorType == ERROR_TYPE.USERNAME_PATTERN) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_email_pattern)
                          else if (it.errorType == ERROR_TYPE.EMAIL_PATTERN) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_email_pattern_2)

                      } else if (it is WrongCredentialsException) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_credentials)
                            else if (it is UserCredentialsChangedException) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_credentials_changed)
                            else if (it is UserNotExistsException) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_no_user)
                            else if (it is UserDeletedException) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_login_user_deleted)
                            else if (it is UserDisabledException) findViewById<TextView>(R.id.errorMessage).setText(R.string.dialog_user_disabled_content)
                            else if (it is GenericErrorException) findViewById<TextView>(R.id.errorMessage).setText(R.string.error_generic)

                   it.printStackTrace()
                    dialog.dismiss()
                    findViewById<TextView>(R.id.errorMessage).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.errorMessage).postDelayed({ findViewById<TextView>(R.id.errorMessage).visibility = View.GONE}, 2000)
                },
                onComplete = {
                    saveCredentialsInteractor.execute(findViewById<Switch>(R.id.saveCredentialSwitch).isChecked)
                    setResult(3273, this.intent)
                    finish()
                    dialog.dismiss()
                }
        )
    }

    fun forgotPassword (view: View) {
        startActivity<ForgotPasswordActivity>()
    }

    fun switchSaveCredentials (view: View) {
        // Inverts the switch so a tap on its label also toggles it. Its checked state is only read
        // when a login completes.
        findViewById<Switch>(R.id.saveCredentialSwitch).isChecked = !findViewById<Switch>(R.id.saveCredentialSwitch).isChecked
    }

    fun newUser (view: View) {
        // The extras go onto this activity's own launching intent, which is then returned as the
        // result. This lets the caller open the account tab in register mode.
        intent.putExtra("DESTINATION_TAB", HomeActivity.HomeTabs.ACCOUNT)
        intent.putExtra("MODE", AccountFragment.Modes.REGISTER)
        setResult(7203, intent)
        finish()
    }
}

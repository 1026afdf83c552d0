/*
 * Drives the login screens under Robolectric against the stub server. Home opens Login for result
 * when the score tab is tapped. Login finishes with a result code, which is fed back to Home
 * through receiveResult and decides the tab Home shows. The tests cover a successful login with
 * saved credentials, a Home destroyed before its result is handled, each validation or server
 * error message, the new-user path, the forgot-password errors and confirmation, and a session
 * ended because the server marks the account disabled.
 */
package com.eldelin.axelacademy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.eldelin.axelacademy.data.repository.AccountRepository
import com.eldelin.axelacademy.data.repository.LevelsRepository
import com.eldelin.axelacademy.presentation.application.ForgotPasswordActivity
import com.eldelin.axelacademy.presentation.application.LoginActivity
import com.eldelin.axelacademy.presentation.application.SplashActivity
import com.eldelin.axelacademy.presentation.application.home.AccountFragment
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import com.eldelin.axelacademy.presentation.application.home.ScoreFragment
import com.eldelin.axelacademy.data.network.service.LoginApi
import com.eldelin.stubserver.StubServer
import com.jalverex.webservices.oauth2.ReactiveOAuth2
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTestBase() {

    /** Taps [tab] on Home and opens the Login screen it asks for. */
    private fun openLogin(home: HomeActivity): Pair<LoginActivity, Intent> {
        // The tap must start Login for result with request code 8064.
        home.findViewById<View>(R.id.scoreTab).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, request.intent.component!!.className)
        assertEquals(8064, request.requestCode)
        // Login is built from the captured intent so it sees Home's extras; the intent is returned
        // so the result can later be delivered against it.
        return Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get() to request.intent
    }

    private fun LoginActivity.type(email: String, password: String) {
        findViewById<EditText>(R.id.emailInput).setText(email)
        findViewById<EditText>(R.id.passwordInput).setText(password)
        // Calls the click handler directly; the view argument only satisfies its signature.
        doLogin(findViewById(R.id.errorMessage))
    }

    @Test
    fun loginWithSavedCredentialsReturnsToTheAskedTab() {
        val home = home()
        val (login, request) = openLogin(home)
        // Turns saving credentials on before the login; the end of the test checks that it reached
        // the app's default preferences file.
        login.switchSaveCredentials(login.findViewById(R.id.saveCredentialSwitch))
        login.type("mario.rossi@example.com", "Password1")
        waitFor { login.isFinishing }
        // 3273 is the code Login sets after this successful login; it is handed to Home unchanged.
        assertEquals(3273, shadowOf(login).resultCode)

        shadowOf(home).receiveResult(request, 3273, shadowOf(login).resultIntent)
        // Home must react to that result by showing the score tab.
        waitFor { home.fragmentManager.findFragmentById(R.id.fragmentContainer) is ScoreFragment }
        assertEquals("Mario", get<AccountRepository>().getAccount().blockingGet().name)
        // After the login, the levels repository must hold three levels with scores in the order
        // 500, 250, 100.
        assertEquals(listOf(500, 250, 100), get<LevelsRepository>().getLevels().blockingGet().map { it.score })
        assertTrue(RuntimeEnvironment.getApplication()
            .getSharedPreferences(RuntimeEnvironment.getApplication().javaClass.simpleName, Context.MODE_PRIVATE)
            .getBoolean("SaveCredentials", false))
    }

    @Test
    fun homeClosedBeforeTheLoginReturnsIsLeftAlone() {
        val errors = mutableListOf<Throwable>()
        // Collects errors that RxJava routes to its global handler, such as ones delivered after a
        // subscriber is gone; the test expects none.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
            val (_, request) = openLogin(controller.get())
            // Logs in through the interactor, so no Login activity is ever built.
            login("mario.rossi@example.com", "Password1")
            // The request intent itself is passed as the result data.
            shadowOf(controller.get()).receiveResult(request, 3273, request)
            // Home is destroyed right after the result, while the work that result started may
            // still be running.
            controller.pause().stop().destroy()
            // Runs the looper for about one second so that late callbacks get a chance to fire
            // before the list is checked.
            val end = System.currentTimeMillis() + 1_000
            waitFor { System.currentTimeMillis() > end }
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Restoring the default handler keeps the collector out of later tests.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun eachLoginErrorShowsItsMessageThenHides() {
        val (login, _) = openLogin(home())
        val message = login.findViewById<TextView>(R.id.errorMessage)
        // Each case pairs an input with its exact expected message; the email serves as the
        // assertion label, so a failure names its case.
        val cases = listOf(
            Triple("", "Password1", R.string.error_login_empty_data),
            Triple("mario.rossi.example.com", "Password1", R.string.error_login_email_pattern),
            Triple("a@b.it", "Password1", R.string.error_login_email_length),
            Triple("mario@rossi", "Password1", R.string.error_login_email_pattern_2),
            Triple("mario.rossi@example.com", "wrong", R.string.error_login_credentials),
            Triple("nobody@example.com", "Password1", R.string.error_login_no_user),
            Triple("deleted.user@example.com", "Password4", R.string.error_login_user_deleted),
            Triple("disabled.user@example.com", "Password3", R.string.dialog_user_disabled_content)
        )
        for ((email, password, text) in cases) {
            // Clearing the text first means the wait can only match this case's message.
            message.text = ""
            login.type(email, password)
            waitFor { message.text.isNotEmpty() }
            assertEquals(email, login.getString(text), message.text.toString())
            assertEquals(View.VISIBLE, message.visibility)
            // The message hides itself again, so each case starts with it gone.
            waitFor { message.visibility == View.GONE }
        }

        val connectivity = login.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a valid login must show the generic error and leave Login open.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        message.text = ""
        login.type("mario.rossi@example.com", "Password1")
        waitFor { message.text.isNotEmpty() }
        assertEquals(login.getString(R.string.error_generic), message.text.toString())
        assertFalse(login.isFinishing)
    }

    @Test
    fun newUserOpensTheAccountTabToRegister() {
        val home = home()
        val (login, request) = openLogin(home)
        login.newUser(login.findViewById(R.id.errorMessage))
        // newUser must finish with 7203, which Home turns into the account tab in register mode.
        assertEquals(7203, shadowOf(login).resultCode)
        shadowOf(home).receiveResult(request, 7203, shadowOf(login).resultIntent)
        waitFor { home.fragmentManager.findFragmentById(R.id.fragmentContainer) is AccountFragment }
        assertEquals(login.getString(R.string.register_btn),
            home.findViewById<TextView>(R.id.accountBtn).text.toString())
    }

    @Test
    fun forgotPasswordShowsEachErrorThenTheConfirmation() {
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val email = activity.findViewById<EditText>(R.id.emailInput)
        val message = activity.findViewById<TextView>(R.id.errorMessage)
        // Empty, unknown, malformed and blank-only inputs each have their own message; the
        // blank-only input expects the generic error, not the format one.
        val cases = listOf(
            "" to R.string.error_forgot_password_field,
            "nobody@example.com" to R.string.error_login_no_user,
            "not-an-email" to R.string.error_email_format,
            "   " to R.string.error_generic
        )
        for ((typed, text) in cases) {
            message.text = ""
            email.setText(typed)
            activity.sendRequest(email)
            waitFor { message.text.isNotEmpty() }
            assertEquals(typed, activity.getString(text), message.text.toString())
        }

        email.setText("mario.rossi@example.com")
        activity.sendRequest(email)
        // Waits for a latest dialog whose title has text, as the confirmation dialog's does.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialog_material_title)?.text?.isNotEmpty() == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.dialog_forgot_password_content),
            dialog.findViewById<TextView>(R.id.dialog_material_content).text.toString())
        dialog.findViewById<View>(R.id.dialog_material_primary_action).performClick()
        // The confirmation's primary button closes the screen.
        assertTrue(activity.isFinishing)

        // A second screen is destroyed while its request runs; the latest dialog must still be the
        // one captured just after sending, so nothing new appears after destruction.
        val closed = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup()
        closed.get().findViewById<EditText>(R.id.emailInput).setText("mario.rossi@example.com")
        closed.get().sendRequest(email)
        val progress = ShadowDialog.getLatestDialog()
        closed.pause().stop().destroy()
        val end = System.currentTimeMillis() + 1_000
        waitFor { System.currentTimeMillis() > end }
        assertSame(progress, ShadowDialog.getLatestDialog())
    }

    @Test
    fun disabledAccountIsLoggedOutWithItsDialog() {
        // The session is opened directly through the API before Home exists, then the stub server
        // marks that account disabled.
        LoginApi().doLogin("luca.bianchi@example.com", "Password2").blockingAwait()
        StubServer.setState("luca.bianchi@example.com", "disabled")
        val home = home()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.dialog_user_disabled_title),
            dialog.findViewById<TextView>(R.id.dialog_material_title).text.toString())
        assertEquals(home.getString(R.string.dialog_user_disabled_content),
            dialog.findViewById<TextView>(R.id.dialog_material_content).text.toString())
        // The access token is already cleared while the dialog is still unanswered.
        assertFalse(ReactiveOAuth2.getInstance().hasAccessToken())

        // Confirming the dialog finishes Home and restarts the app at the splash screen.
        dialog.findViewById<View>(R.id.dialog_material_primary_action).performClick()
        assertTrue(home.isFinishing)
        assertEquals(SplashActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}

package com.eldelin.axelacademy

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import com.eldelin.axelacademy.domain.interactor.LoginInteractor
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.os.Looper
import com.eldelin.stubserver.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

/**
 * Runs each test against the app as its manifest starts it, with the server stand-in reset to its
 * seed data. All tests share one sandbox (same SDK and modes), so the server starts once.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTestBase {

    @Before
    fun startServer() {
        StubServer.start()
        StubServer.reset()
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    val oauthPrefs: SharedPreferences get() = GlobalContext.get().get(named("oauth_prefs"))

    /** Logs in as the app's LoginInteractor does, off the main thread. */
    fun login(email: String, password: String) =
        get<LoginInteractor>().execute(email, password).subscribeOn(Schedulers.io()).blockingAwait()

    fun home(tab: HomeActivity.HomeTabs? = null): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("DESTINATION_TAB", tab)
        ).setup().get()

    fun <T : View> HomeActivity.view(id: Int): T = findViewById(id)

    /** Runs the main looper, letting background work finish, until [done] holds or 10 s pass. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}

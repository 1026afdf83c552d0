/*
 * Checks the start path from splash to Home. An access token written into the app's oauth
 * preferences must be gone once the splash screen has run. The splash must start Home and finish
 * itself, and Home, built from that same intent, must show the Scan fragment. The final screen is
 * then drawn into a bitmap and saved as a PNG.
 */
package com.eldelin.axelacademy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.eldelin.axelacademy.presentation.application.SplashActivity
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import com.eldelin.axelacademy.presentation.application.home.ScanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * The start: splash, then Home on the Scan tab. Also the README's start command, which leaves a
 * picture of the screen it reaches in target/start-screen.png.
 */
class AppStartTest : AppTestBase() {

    @Test
    fun startOpensHomeOnScanTabAndClearsUnsavedTokens() {
        // The file name is the application class's simple name plus an _oauth suffix; the null
        // check at the end means something only if this matches the file the app clears.
        val oauth = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RuntimeEnvironment.getApplication().javaClass.simpleName + "_oauth", Context.MODE_PRIVATE)
        oauth.edit().putString("oauth2_access_token", "old").commit()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so it is kept in next
        // for building Home.
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        assertTrue(splash.isFinishing)
        assertNull(oauth.getString("oauth2_access_token", null))

        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        waitFor { home.fragmentManager.findFragmentById(R.id.fragmentContainer) is ScanFragment }

        val view = home.window.decorView
        // The decor view needs a laid-out size here. The base class's NATIVE graphics mode makes
        // draw produce real pixels, and PNG quality 100 is lossless anyway.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File("target/start-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

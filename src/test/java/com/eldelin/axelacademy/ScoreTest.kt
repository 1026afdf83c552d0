/*
 * Tests HomeActivity's score tab and the data behind it: what the tab shows online and offline,
 * when GetUserScoreInteractor goes back to the server, and how LevelsRepository stores and orders
 * levels. scoreTab opens the home screen, waits for the account and switches to the score
 * fragment. texts reads several TextViews at once. LastUpdateManager decides freshness: removing a
 * response class's entry makes needUpdate report it as due.
 */
package com.eldelin.axelacademy

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import com.eldelin.axelacademy.data.database.entities.LevelEntity
import com.eldelin.axelacademy.data.network.response.GetLevelsResponse
import com.eldelin.axelacademy.data.network.response.GetScoreResponse
import com.eldelin.axelacademy.data.repository.LevelsRepository
import com.eldelin.axelacademy.domain.interactor.GetUserScoreInteractor
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import com.eldelin.axelacademy.presentation.application.home.ScoreFragment
import com.eldelin.stubserver.StubServer
import com.jalverex.webservices.manager.LastUpdateManager
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScoreTest : AppTestBase() {

    private fun scoreTab(): HomeActivity {
        val home = home()
        waitFor { home.account != null }
        home.view<TextView>(R.id.scoreTab).performClick()
        waitFor { home.fragmentManager.findFragmentById(R.id.fragmentContainer) is ScoreFragment }
        return home
    }

    /**
     * Returns the text of each given TextView in the order given, so one assertEquals can compare
     * several values.
     */
    private fun HomeActivity.texts(vararg ids: Int) = ids.map { view<TextView>(it).text.toString() }

    @Test
    fun scoreTabShowsProductsPointsAndLevelThresholds() {
        login("mario.rossi@example.com", "Password1")
        val home = scoreTab()
        // This account has 3 products and 120 points.
        assertEquals(listOf("3", "120"), home.texts(R.id.productNumber, R.id.scoreText))
        waitFor { home.texts(R.id.infographicPointsDoc)[0].isNotEmpty() }
        // Thresholds show highest first, each with the word points after it.
        assertEquals(listOf("500 points", "250 points", "100 points"),
            home.texts(R.id.infographicPointsDoc, R.id.infographicPointsExp, R.id.infographicPointsPro))
    }

    @Test
    fun offlineShowsStoredValues() {
        login("mario.rossi@example.com", "Password1")
        // Marks the levels as due for update, so the tab would ask the server for them.
        get<LastUpdateManager>().remove(GetLevelsResponse::class.java)
        // With no active network the request cannot go out, so the 3, 120 and 100 points shown
        // must come from values stored earlier.
        shadowOf(get<Context>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val home = scoreTab()
        waitFor { home.texts(R.id.infographicPointsPro)[0].isNotEmpty() }
        assertEquals(listOf("3", "120", "100 points"), home.texts(R.id.productNumber, R.id.scoreText, R.id.infographicPointsPro))
    }

    @Test
    fun scoreIsFetchedOnlyWhenTheUpdateIsDue() {
        login("luca.bianchi@example.com", "Password2")
        val manager = get<LastUpdateManager>()
        // Login has just fetched the score, so no update is due yet.
        assertFalse(manager.needUpdate(GetScoreResponse::class.java))
        StubServer.setPoints("luca.bianchi@example.com", 40)
        val score = { get<GetUserScoreInteractor>().execute().subscribeOn(Schedulers.io()).blockingGet().score }
        // The server now holds 40 points, but with no update due the interactor returns the stored
        // 0.
        assertEquals(0, score())

        // Removing the entry makes the score due, so the next call fetches 40 and records the
        // update; needUpdate is then false again.
        manager.remove(GetScoreResponse::class.java)
        assertTrue(manager.needUpdate(GetScoreResponse::class.java))
        assertEquals(40, score())
        assertFalse(manager.needUpdate(GetScoreResponse::class.java))
    }

    @Test
    fun levelsAreStoredAndReadHighestFirst() {
        val repository = get<LevelsRepository>()
        io.reactivex.Completable.fromAction {
            // Three levels, then a second update holding only id 1 at 120 points.
            repository.updateLevels(listOf(LevelEntity(1, "Pro", 100), LevelEntity(2, "Doc", 500), LevelEntity(3, "Exp", 250)))
            repository.updateLevels(listOf(LevelEntity(1, "Pro", 120)))
        }.subscribeOn(Schedulers.io()).blockingAwait()
        // The second update replaced id 1 and left ids 2 and 3 in place, so the levels read back
        // highest first as 500, 250, 120.
        assertEquals(listOf(500, 250, 120), repository.getLevels().blockingGet().map { it.score })
    }
}

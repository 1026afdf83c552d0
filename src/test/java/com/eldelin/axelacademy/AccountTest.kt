/*
 * Drives the account tab end to end under Robolectric against the stub server, which is reset to
 * its seed data. The tests cover registration validation and success, viewing and editing a
 * logged-in account, and a save that fails offline. The small helpers fill inputs by id, find the
 * single action button, and wait for a toast text. Each step checks both the screen and the
 * AccountRepository, so a change that only updates the UI still fails.
 */
package com.eldelin.axelacademy

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.data.repository.AccountRepository
import com.eldelin.axelacademy.domain.exception.FieldValidationException
import com.eldelin.axelacademy.domain.interactor.RegisterAccountInteractor
import com.eldelin.axelacademy.presentation.application.home.AccountFragment
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTestBase() {

    /**
     * Each pair is a view id and the text typed into that EditText.
     */
    private fun HomeActivity.fill(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> view<EditText>(id).setText(text) }

    private fun HomeActivity.button() = view<TextView>(R.id.accountBtn)

    /**
     * Resets ShadowToast after the match. The next wait can then only match a toast shown later;
     * otherwise two steps expecting the same text would pass on the old toast.
     */
    private fun HomeActivity.waitForToast(text: Int) {
        waitFor { ShadowToast.getTextOfLatestToast() == getString(text) }
        ShadowToast.reset()
    }

    @Test
    fun registerCreatesTheAccountAndShowsIt() {
        // Home is opened on the account tab in register mode through intent extras, with no login
        // first.
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
                .putExtra("DESTINATION_TAB", HomeActivity.HomeTabs.ACCOUNT)
                .putExtra("MODE", AccountFragment.Modes.REGISTER)
        ).setup().get()
        // The fragment sets itself up asynchronously, and the register label on the button shows
        // that register mode is in place.
        waitFor { home.button().text == home.getString(R.string.register_btn) }
        // Name and password are still empty, so this click must give the missing-data toast.
        home.fill(R.id.emailInput to "mario.rossi@example.com",
            R.id.surnameInput to "Gialli", R.id.countryInput to "Bari", R.id.provinceInput to "BA", R.id.phoneInput to "080123")
        home.button().performClick()
        home.waitForToast(R.string.account_error_data)
        home.fill(R.id.nameInput to "Anna")
        home.button().performClick()
        home.waitForToast(R.string.account_error_data)
        // Every field is now filled, but the expected toast says the seed data already holds this
        // email.
        home.fill(R.id.passwordInput to "Secret123")
        home.button().performClick()
        home.waitForToast(R.string.error_registration_email_already_existent)
        // The domain part has no dot, and the expected answer is the format error rather than a
        // server error.
        home.fill(R.id.emailInput to "anna@gialli")
        home.button().performClick()
        home.waitForToast(R.string.error_email_format)

        home.fill(R.id.emailInput to "anna.gialli@example.com")
        home.button().performClick()
        // A successful registration switches to view mode: the button shows the edit label and the
        // inputs are disabled.
        waitFor { home.button().text == home.getString(R.string.edit_btn) }
        assertEquals("anna.gialli@example.com", home.view<EditText>(R.id.emailInput).text.toString())
        assertEquals("Anna", home.view<EditText>(R.id.nameInput).text.toString())
        assertFalse(home.view<EditText>(R.id.nameInput).isEnabled)
        // Reads the repository, so the saved name is checked in stored data and not only on
        // screen.
        assertEquals("Anna", get<AccountRepository>().getAccount().blockingGet().name)
        // A register call with only an email set must yield a FieldValidationException as its
        // value, not as an error signal. subscribeOn keeps that blocking call off the main looper.
        assertEquals(FieldValidationException::class.java, get<RegisterAccountInteractor>()
            .execute(AccountEntity().apply { email = "luigi.verdi@example.com" }, "Secret123")
            .subscribeOn(Schedulers.io()).blockingGet()!!.javaClass)
    }

    @Test
    fun viewThenEditAndSave() {
        login("mario.rossi@example.com", "Password1")
        val home = home(HomeActivity.HomeTabs.ACCOUNT)
        // Waiting for the seeded business name ensures the account has loaded before the other
        // fields are read.
        waitFor { home.view<EditText>(R.id.businessInput).text.toString() == "Rossi Impianti" }
        assertEquals("Milano", home.view<EditText>(R.id.countryInput).text.toString())
        assertFalse(home.view<EditText>(R.id.emailInput).isEnabled)
        val switch = home.view<Switch>(R.id.saveCredentialSwitch)
        // In view mode, a tap on the container must leave the switch off.
        home.view<View>(R.id.saveCredential).performClick()
        assertFalse(switch.isChecked)

        home.button().performClick()
        waitFor { home.button().text == home.getString(R.string.save_btn) }
        assertTrue(home.view<EditText>(R.id.emailInput).isEnabled)
        // In edit mode, the same tap toggles the switch on.
        home.view<View>(R.id.saveCredential).performClick()
        assertTrue(switch.isChecked)

        // A single space counts as missing data, so blank-only input is rejected.
        home.fill(R.id.phoneInput to " ")
        home.button().performClick()
        home.waitForToast(R.string.account_error_data)

        home.fill(R.id.phoneInput to "0299999", R.id.countryInput to "Monza")
        home.button().performClick()
        home.waitForToast(R.string.success_generic)
        // After the success toast, the screen must return to view mode showing the new value.
        waitFor { home.button().text == home.getString(R.string.edit_btn) }
        assertEquals("Monza", home.view<EditText>(R.id.countryInput).text.toString())
        assertEquals("0299999", get<AccountRepository>().getAccount().blockingGet().phone)
    }

    @Test
    fun editOfflineShowsTheGenericErrorAndChangesNothing() {
        login("mario.rossi@example.com", "Password1")
        val home = home(HomeActivity.HomeTabs.ACCOUNT)
        waitFor { home.view<EditText>(R.id.phoneInput).text.isNotEmpty() }
        home.button().performClick()
        waitFor { home.button().text == home.getString(R.string.save_btn) }
        // The network is cut after entering edit mode, so only the save attempt fails.
        shadowOf(home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        home.fill(R.id.phoneInput to "0211111")
        home.button().performClick()
        home.waitForToast(R.string.error_generic)
        // A failed save keeps the screen in edit mode and leaves the stored phone at its seed
        // value.
        assertEquals(home.getString(R.string.save_btn), home.button().text)
        assertEquals("0212345678", get<AccountRepository>().getAccount().blockingGet().phone)
    }
}

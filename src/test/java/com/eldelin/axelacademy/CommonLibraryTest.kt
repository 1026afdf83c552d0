/*
 * Exercises the shared library helpers inside the app's Robolectric sandbox. The tests cover the
 * material dialog builder, the font-aware text view, the permission request flow with its
 * BaseActivity callback, the timed last-update manager and the Gson builder factory. Each UI test
 * uses a LoginActivity as its host context. The checks pin down observable behaviour: which views
 * are hidden, which listener calls arrive and in what order, and the exact JSON text written and
 * read.
 */
package com.eldelin.axelacademy

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.google.gson.annotations.Expose
import com.jalverex.common.activity.BaseActivity
import com.jalverex.common.dialog.DialogClickListener
import com.jalverex.common.dialog.material.MaterialDialogBuilder
import com.jalverex.common.dialog.material.MaterialDialogButton
import com.jalverex.common.fontviews.FontTextView
import com.jalverex.common.manager.TypefaceManager
import com.jalverex.common.util.DateUtils
import com.jalverex.common.util.Permissions
import com.jalverex.webservices.factory.GsonBuilderFactory
import com.jalverex.webservices.manager.LastUpdateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

class CommonLibraryTest : AppTestBase() {

    /**
     * A real app activity supplies the theme and window that dialogs and custom views need.
     */
    private fun activity(): Activity = Robolectric.buildActivity(com.eldelin.axelacademy.presentation.application.LoginActivity::class.java).setup().get()

    @Test
    fun materialDialogs() {
        val activity = activity()
        // Set by the primary button's listener; assertSame below proves the listener receives the
        // dialog itself.
        var clicked: Dialog? = null
        val dialog = MaterialDialogBuilder()
            .setTitleRes(R.string.dialog_user_deleted_title)
            .setContentRes(R.string.dialog_user_deleted_content)
            .setPrimaryButton(MaterialDialogButton(R.string.dialog_forgot_password_btn, DialogClickListener { clicked = it }))
            .build(activity)
        dialog.show()
        val text = { id: Int -> dialog.findViewById<TextView>(id).text.toString() }
        assertEquals(activity.getString(R.string.dialog_user_deleted_title), text(R.id.dialog_material_title))
        assertEquals(activity.getString(R.string.dialog_user_deleted_content), text(R.id.dialog_material_content))
        // No secondary button was given, so its view must be GONE.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialog_material_secondary_action).visibility)
        dialog.findViewById<View>(R.id.dialog_material_primary_action).performClick()
        assertSame(dialog, clicked)
        // Dialogs from this builder, including the progress variant below, must not be cancelable.
        assertFalse(shadowOf(dialog).isCancelable)

        val progress = MaterialDialogBuilder().setContentRes(R.string.login_progress).buildProgress(activity)
        assertEquals(activity.getString(R.string.login_progress),
            progress.findViewById<TextView>(R.id.dialog_material_content).text.toString())
        assertFalse(shadowOf(progress).isCancelable)
    }

    @Test
    fun fontTextViewTakesTheConfiguredTypeface() {
        val context = activity()
        // Without custom_font, the view keeps the default typeface, which serves as the baseline
        // below.
        val plain = FontTextView(context, Robolectric.buildAttributeSet().build())
        val default = plain.typeface
        // Codes 1 to 8 must each give the typeface FontTextView.getFont returns for that code, and
        // each must differ from the default.
        for (code in 1..8) {
            val view = FontTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.custom_font, "$code").build())
            assertEquals("code $code", FontTextView.getFont(TypefaceManager.getInstance(), code), view.typeface)
            assertNotEquals("code $code", default, view.typeface)
        }
        // Code 0 must leave the default typeface in place.
        assertEquals(default, FontTextView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.custom_font, "0").build()).typeface)
    }

    @Test
    fun permissionFlow() {
        val events = mutableListOf<String>()
        val listener = object : Permissions.OnPermissionObtainedListener {
            override fun permissionReady(requestCode: Int) { events += "ready $requestCode" }
            override fun permissionDenied(requestCode: Int) { events += "denied $requestCode" }
        }
        val camera = arrayOf(Manifest.permission.CAMERA)
        val activity = activity()

        // Without the permission and with no rationale to show, the flow asks the system straight
        // away, using the caller's request code, and reports nothing yet.
        Permissions.activatePermissionRequestFlow(activity, camera, 3, "t", "r", listener)
        assertEquals(3, shadowOf(activity).lastRequestedPermission.requestCode)
        assertTrue(events.isEmpty())

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // With a rationale required, the flow first shows an AppCompat dialog; its negative button
        // must report a denial for request 5.
        Permissions.activatePermissionRequestFlow(activity, camera, 5, "t", "r", listener)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The denial is awaited rather than expected right after the click.
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("denied 5"), events)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Once the permission is granted, the flow reports ready synchronously, with no dialog and
        // no wait.
        Permissions.activatePermissionRequestFlow(activity, camera, 7, "t", "r", listener)
        assertEquals(listOf("denied 5", "ready 7"), events)

        // BaseActivity passes permission results to its listener: a granted result reports ready,
        // and an empty result reports denied.
        val base = Robolectric.buildActivity(PermissionActivity::class.java).setup().get().apply { this.listener = listener }
        base.onRequestPermissionsResult(9, camera, intArrayOf(PackageManager.PERMISSION_GRANTED))
        base.onRequestPermissionsResult(11, arrayOf(), intArrayOf())
        assertEquals(listOf("denied 5", "ready 7", "ready 9", "denied 11"), events)
    }

    /** An activity of the library's own kind that hands permission answers to [listener]. */
    class PermissionActivity : BaseActivity() {
        var listener: Permissions.OnPermissionObtainedListener? = null
        override fun getContext(): Context = this
        override fun getLayoutResource() = R.layout.activity_forgot_password
        override fun getOnPermissionObtainedListener() = listener
    }

    @Test
    fun lastUpdateManagerWaitsForTheDelay() {
        val manager = LastUpdateManager.getInstance()
        // The shared manager gets its own preferences file and a 200 ms delay between updates.
        manager.init(LastUpdateManager.ConfigurationBuilder()
            .setSharedPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE))
            .setDelayBetweenUpdates(200).build())
        // With no stored time yet, an update is needed.
        assertTrue(manager.needUpdate(String::class.java))
        manager.setLastUpdate(String::class.java)
        assertFalse(manager.needUpdate(String::class.java))
        // Sleeping 250 ms passes the 200 ms delay, so the stored time counts as stale again.
        Thread.sleep(250)
        assertTrue(manager.needUpdate(String::class.java))
        manager.setLastUpdate(String::class.java)
        // remove drops the stored time, so an update is needed again at once.
        manager.remove(String::class.java)
        assertTrue(manager.needUpdate(String::class.java))
    }

    class Sample(@Expose val date: Date?, @Expose val flag: Boolean?, val hidden: String? = "x")

    @Test
    fun gsonBuilders() {
        val gson = GsonBuilderFactory.createEgeaGsonBuilder().create()
        /**
         * Date(10_000) is 10 s after the epoch, so the text must start with 1970-01-01T00:00:10.
         * The Boolean true must be written as the number 1.
         */
        val json = gson.toJson(Sample(Date(10_000), true))
        assertTrue(json, json.startsWith("""{"date":"1970-01-01T00:00:10""") && json.endsWith(""","flag":1}"""))
        /**
         * The replace turns the flag into the string "0" and adds a hidden value. "0" must read as
         * false, and hidden must stay null.
         */
        val read = gson.fromJson(json.replace("1}", """"0","hidden":"y"}"""), Sample::class.java)
        assertEquals(10_000L, read.date!!.time)
        assertEquals(false, read.flag)
        assertNull(read.hidden)
        /**
         * Both the literal true and the number 2 must read as true.
         */
        assertEquals(true, gson.fromJson("""{"flag":true}""", Sample::class.java).flag)
        assertEquals(true, gson.fromJson("""{"flag":2}""", Sample::class.java).flag)

        /**
         * With the Italian date format, a day/month/year text must read into a Date and write back
         * as exactly the same quoted text.
         */
        val italian = GsonBuilderFactory.createEgeaGsonBuilder(DateUtils.ITALIAN_DATE_FORMAT).create()
        val date = italian.fromJson("""{"date":"03/04/2024"}""", Sample::class.java).date!!
        assertEquals(""""03/04/2024"""", italian.toJson(date))
    }
}

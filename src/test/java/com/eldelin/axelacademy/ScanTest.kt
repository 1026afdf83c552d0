/*
 * Tests QR scanning in HomeActivity under Robolectric. It covers parsing raw codes into QrCode,
 * feeding detections to ScanFragment, sending a code to register a product, the login detour when
 * nobody is signed in, releasing the camera on resume, the refused-permission path, and the
 * server's product error codes. The detect helper reaches the fragment's private detector and its
 * processor by reflection. It hands over a Barcode the way a camera frame would, then draws the
 * GraphicOverlay. BarcodeGraphic.canScan is static, so allowScan resets it before each test.
 */
package com.eldelin.axelacademy

import android.Manifest
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.util.SparseArray
import android.widget.Button
import android.widget.TextView
import com.eldelin.axelacademy.data.model.QrCode
import com.eldelin.axelacademy.domain.exception.product.AlreadyRegisteredException
import com.eldelin.axelacademy.domain.exception.product.InvalidQRException
import com.eldelin.axelacademy.domain.exception.product.WrongQRException
import com.eldelin.axelacademy.domain.interactor.SendQRCodeInteractor
import com.eldelin.axelacademy.presentation.application.LoginActivity
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import com.eldelin.axelacademy.presentation.application.home.ScanFragment
import com.eldelin.axelacademy.presentation.application.home.ScoreFragment
import com.eldelin.axelacademy.presentation.utils.qrcode.BarcodeGraphic
import com.eldelin.axelacademy.presentation.utils.qrcode.GraphicOverlay
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScanTest : AppTestBase() {

    /** A new app process starts with scanning allowed; the flag is static. */
    @Before
    fun allowScan() {
        BarcodeGraphic.canScan = true
    }

    /**
     * For example, code("SN2001", "AX-500", 80) gives
     * AXEL|serial:SN2001|model:AX-500|date:01/02/2024|score:80|notes:none|signature:a1b2. The date
     * is day/month/year, the layout StubServer parses.
     */
    private fun code(serial: String, model: String, points: Int) =
        "AXEL|serial:$serial|model:$model|date:01/02/2024|score:$points|notes:none|signature:a1b2"

    /**
     * Granting the camera first lets the scan fragment open without the permission rationale that
     * refusedCameraShowsItsToast goes through.
     */
    private fun scanHome(): HomeActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = home()
        waitFor { home.fragmentManager.findFragmentById(R.id.fragmentContainer) is ScanFragment }
        return home
    }

    /** Hands a detected code to the detector's processor, as the on-device detector would, then draws the overlay. */
    @Suppress("UNCHECKED_CAST")
    private fun HomeActivity.detect(raw: String) {
        val fragment = fragmentManager.findFragmentById(R.id.fragmentContainer)
        // Reads ScanFragment's detector field by its name, so renaming that field breaks this
        // helper.
        val detector = ScanFragment::class.java.getDeclaredField("detector").apply { isAccessible = true }.get(fragment)
        // Finds the processor field on Detector by its type rather than its name, then calls it
        // directly as a frame result would.
        val processor = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        val barcode = Barcode().apply {
            rawValue = raw
            // The corners span 10 to 60 on both axes, inside the 100 by 100 bitmap drawn below, so
            // the outline falls within the canvas.
            cornerPoints = arrayOf(Point(10, 10), Point(60, 10), Point(60, 60), Point(10, 60))
        }
        // The SparseArray key only identifies the barcode, and raw.hashCode() serves as that id.
        // The final true marks the detector as operational.
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(raw.hashCode(), barcode) },
            Frame.Metadata(), true))
        view<GraphicOverlay>(R.id.scanOverlay).draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        waitFor { true }
    }

    @Test
    fun scanAndSendRegistersTheProductAndShowsTheScore() {
        login("luca.bianchi@example.com", "Password2")
        val home = scanHome()
        // A string without the AXEL layout fails parsing: the format error shows as a toast and
        // the send button stays disabled.
        home.detect("not a product code")
        assertEquals(home.getString(R.string.scan_error_qrcode_format), ShadowToast.getTextOfLatestToast())
        assertFalse(home.view<Button>(R.id.sendCode).isEnabled)

        // Runs the main looper's tasks due within the next second, so delayed work from the
        // rejected code has finished before the valid code arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        home.detect(code("SN2001", "AX-500", 80))
        waitFor { home.view<Button>(R.id.sendCode).isEnabled }
        // The read code shows as model, a dash, then serial: AX-500 - SN2001.
        assertEquals("AX-500 - SN2001", home.view<TextView>(R.id.readCode).text.toString())
        home.view<Button>(R.id.sendCode).performClick()
        waitFor { home.fragmentManager.findFragmentById(R.id.fragmentContainer) is ScoreFragment }
        // The account had no points or products before, so one 80-point product gives a score of
        // 80 and a product count of 1.
        waitFor { home.view<TextView>(R.id.scoreText).text.toString() == "80" }
        assertEquals("1", home.view<TextView>(R.id.productNumber).text.toString())
    }

    @Test
    fun resumeReleasesThePreviousCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val scan = { controller.get().fragmentManager.findFragmentById(R.id.fragmentContainer) }
        waitFor { scan() is ScanFragment }
        val field = ScanFragment::class.java.getDeclaredField("detector").apply { isAccessible = true }
        val first = field.get(scan()) as Detector<*>
        val processor = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
            .apply { isAccessible = true }
        // After pause and resume there must be a new detector, and the old one must hold no
        // processor, the sign that it was released.
        controller.pause().resume()
        assertNotSame(first, field.get(scan()))
        assertNull(processor.get(first))
    }

    @Test
    fun sendWithoutLoginOpensLoginThenSends() {
        val home = scanHome()
        home.detect(code("SN2002", "AX-500", 80))
        waitFor { home.view<Button>(R.id.sendCode).isEnabled }
        home.view<Button>(R.id.sendCode).performClick()
        // With nobody logged in, Send opens LoginActivity for a result with request code 8064 and
        // passes the read code as READ_CODE.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, request.intent.component!!.className)
        assertEquals(8064, request.requestCode)
        assertEquals("AX-500 - SN2002", request.intent.getStringExtra("READ_CODE"))

        login("luca.bianchi@example.com", "Password2")
        // The login above comes first, so once this result arrives (code 3273, the request intent
        // as data), HomeActivity can send the code and show its 80 points.
        shadowOf(home).receiveResult(request.intent, 3273, request.intent)
        waitFor { home.fragmentManager.findFragmentById(R.id.fragmentContainer) is ScoreFragment }
        waitFor { home.view<TextView>(R.id.scoreText).text.toString() == "80" }
    }

    @Test
    fun refusedCameraShowsItsToast() {
        // With a rationale required, the app shows a dialog before asking, and its negative button
        // refuses the camera.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val home = home()
        // BUTTON_NEGATIVE is the DialogInterface constant, so it selects the same button on the
        // androidx dialog.
        waitFor { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == home.getString(R.string.camera_permission_refused) }
    }

    @Test
    fun qrCodeParsing() {
        val qr = QrCode.getFromRowContent(code("SN1001", "AX-200", 50))
        // Each field comes back as written, and the score is parsed to the Int 50, which equals
        // the 50 in the list.
        assertEquals(listOf("SN1001", "AX-200", 50, "none", "a1b2"), listOf(qr.serial, qr.model, qr.score, qr.notes, qr.signature))
        // Three codes that must fail: one cut short after the serial, one with a score that is not
        // a number, and one with the date as year-month-day instead of day/month/year.
        for (bad in listOf("AXEL|serial:SN1", code("SN1", "M", 5).replace("score:5", "score:x"),
                code("SN1", "M", 5).replace("01/02/2024", "2024-02-01"))) {
            assertTrue(bad, runCatching { QrCode.getFromRowContent(bad) }.isFailure)
        }
    }

    @Test
    fun productErrorsMapToTheirExceptions() {
        login("mario.rossi@example.com", "Password1")
        // The stored pwd is the password hash the server sent with the account details. The
        // product request must send it with the email, or StubServer answers 455.
        val pwd = get<com.eldelin.axelacademy.data.repository.AccountRepository>().getAccount().blockingGet().pwd
        val send = { raw: String ->
            get<SendQRCodeInteractor>().execute(QrCode.getFromRowContent(raw), "mario.rossi@example.com", pwd)
                .subscribeOn(Schedulers.io())
        }
        // The account has 120 points, so registering the 50-point SN1001 returns 120 + 50 = 170.
        assertEquals(170, send(code("SN1001", "AX-200", 50)).blockingGet().score)
        // StubServer codes behind each case: SN1001 again is already registered (463); an unknown
        // serial or a points value the catalogue disagrees with is rejected (465); a blank model
        // is not a product code (464).
        val cases = mapOf(
            code("SN1001", "AX-200", 50) to AlreadyRegisteredException::class.java,
            code("SN9999", "AX-200", 50) to InvalidQRException::class.java,
            code("SN1002", "AX-200", 70) to InvalidQRException::class.java,
            code("SN1002", "", 50) to WrongQRException::class.java
        )
        for ((raw, expected) in cases) {
            // The raw code serves as the assertion message, so a failure names its case.
            // ignoreElement turns the Single into a Completable whose blockingGet returns the
            // error.
            assertEquals(raw, expected, send(raw).ignoreElement().blockingGet()!!.javaClass)
        }
    }
}

/*
 * Scans QR codes with the camera, shows the decoded model and serial, and sends the code to the
 * server for the current user. Each time the fragment resumes with scanning allowed, it starts a
 * camera permission flow. On approval, permissionReady builds a barcode detector and camera source
 * whose trackers call handleResult, which parses the code and enables the send button. Pressing
 * send goes through getAccountAndSend, which either opens the login screen and retries from
 * onActivityResult, or fetches the account and then calls sendCode. Rx subscriptions and the
 * camera preview are stopped in onPause, and the camera source is released in onDestroy.
 */
package com.eldelin.axelacademy.presentation.application.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.data.model.QrCode
import com.eldelin.axelacademy.domain.exception.login.UserCredentialsChangedException
import com.eldelin.axelacademy.domain.exception.login.UserDeletedException
import com.eldelin.axelacademy.domain.exception.login.UserDisabledException
import com.eldelin.axelacademy.domain.exception.login.UserNotExistsException
import com.eldelin.axelacademy.domain.exception.product.AlreadyRegisteredException
import com.eldelin.axelacademy.domain.exception.product.InvalidQRException
import com.eldelin.axelacademy.domain.exception.product.WrongQRException
import com.eldelin.axelacademy.domain.interactor.GetUserInteractor
import com.eldelin.axelacademy.domain.interactor.LogoutInteractor
import com.eldelin.axelacademy.domain.interactor.MustLoginInteractor
import com.eldelin.axelacademy.domain.interactor.SendQRCodeInteractor
import com.eldelin.axelacademy.presentation.application.LoginActivity
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.eldelin.axelacademy.presentation.utils.base.ChildFragment
import com.eldelin.axelacademy.presentation.utils.qrcode.BarcodeGraphic
import com.eldelin.axelacademy.presentation.utils.qrcode.BarcodeTrackerFactory
import com.eldelin.axelacademy.presentation.utils.qrcode.Result
import com.jalverex.common.util.Permissions
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import android.widget.Button
import android.widget.TextView
import com.eldelin.axelacademy.presentation.utils.qrcode.CameraSourcePreview
import com.eldelin.axelacademy.presentation.utils.qrcode.GraphicOverlay
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.inject
import java.io.IOException
import java.net.UnknownHostException

/**
 * Serves as the result handler that the barcode trackers report to, and as the listener for the
 * permission flow that onResume starts with request code 4.
 */
class ScanFragment : ChildFragment<HomeActivity>(), BarcodeGraphic.ResultHandler,
    Permissions.OnPermissionObtainedListener {

    /*
    //============================================================================================================
    // VARIABLES
    //============================================================================================================
    */

    // Scan
    private var qrCode: QrCode? = null
    /**
     * Both are built only in permissionReady once the camera permission is granted; a new build
     * first releases the previous camera source, which releases its detector too. A released
     * camera source is not released again: after a failed start it is set to null.
     */
    private var cameraSource: CameraSource? = null
    private lateinit var detector: BarcodeDetector

    // Control
    internal val rxSchedulerFactory: RxSchedulerFactory by inject()
    internal val mustLoginInteractor: MustLoginInteractor by inject()
    internal val sendQRCodeInteractor: SendQRCodeInteractor by inject()
    internal val getAccountInteractor: GetUserInteractor by inject()
    internal val logoutInteractor: LogoutInteractor by inject()
    /**
     * getAccountAndSend and sendCode add every Rx subscription here, so onPause can dispose them
     * and no callback touches the views after the fragment pauses.
     */
    private val subscriptions: MutableList<Disposable> = mutableListOf()

    /**
     * Each read looks the view up again in the fragment's view, so these getters only work while
     * that view exists.
     */
    private val scanOverlay get() = view.findViewById<GraphicOverlay>(R.id.scanOverlay)
    private val scanPreview get() = view.findViewById<CameraSourcePreview>(R.id.scanPreview)
    private val readCode get() = view.findViewById<TextView>(R.id.readCode)
    private val sendCode get() = view.findViewById<Button>(R.id.sendCode)


    /*
    //============================================================================================================
    // QR SCAN
    //============================================================================================================
    */

    override fun handleResult(result: Result?) {

        // The flag is switched back on one second after every callback, even when the result is
        // null or cannot be parsed, so a failed read never blocks scanning.
        scanOverlay.postDelayed(
            Runnable {
                BarcodeGraphic.canScan = true
            }, 1000
        )

        if (result != null) {
            try {

                // If parsing throws, the catch below shows a format toast and resetCode clears any
                // earlier code, leaving the send button disabled.
                qrCode = QrCode.getFromRowContent(result.contents)
                // For example, a code with model M1 and serial 42 is shown as "M1 - 42".
                readCode.text = qrCode!!.model + " - " + qrCode!!.serial
                sendCode.isEnabled = true

                (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(50)
            }
            catch (e: Exception) {
                // Code was read but has a wrong format: clear it so the user can try again.
                Toast.makeText(activity, getString(R.string.scan_error_qrcode_format), Toast.LENGTH_SHORT).show()
                resetCode()
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button only becomes enabled after a valid scan, but sendCode still checks qrCode for
        // null.
        sendCode.setOnClickListener { getAccountAndSend() }
    }

    override fun onResume() {
        super.onResume()

        // Permission is requested only while scanning is allowed. Request code 4 must match the
        // branches in permissionReady and permissionDenied.
        if (BarcodeGraphic.canScan) {
            Permissions.activatePermissionRequestFlow(
                activity, arrayOf(Manifest.permission.CAMERA), 4,
                getString(R.string.camera_rationale_title),
                getString(R.string.camera_rationale_content), this
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping the preview keeps the camera source, which onDestroy releases. Otherwise the
        // next permissionReady call releases it before building a new one.
        scanPreview.stop()
        // Disposing drops any account fetch or send still running, so its success or error
        // handlers never run.
        subscriptions.forEach(Disposable::dispose)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera source only exists once the camera permission was granted
        cameraSource?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 8064, which getAccountAndSend passes to the login screen, together
        // with result code 3273 and non-null data, retries the send.
        if (requestCode == 8064 && resultCode == 3273) {

            data?.let {
                getAccountAndSend()
            }
        }
    }

    /*
    //============================================================================================================
    // CAMERA PERMISSION
    //============================================================================================================
    */

    @SuppressLint("MissingPermission")
    override fun permissionReady(requestCode: Int) {

        when (requestCode) {

            4 -> {

                // The host activity serves as the context for both the detector and the camera
                // source builders.
                val context = activity

                // permissionReady can run on every resume, so the previous camera and its detector
                // are released before new ones are created.
                cameraSource?.release()

                detector = BarcodeDetector.Builder(context)
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build()

                // The multiprocessor creates one tracker per detected barcode from the factory.
                // The factory receives the overlay for drawing and this fragment as the
                // ResultHandler, which routes results to handleResult.
                detector.setProcessor(
                    MultiProcessor.Builder(
                        BarcodeTrackerFactory(
                            scanOverlay,
                            this
                        )
                    ).build()
                )

                // Autofocus is enabled and five frames per second are requested.
                cameraSource = CameraSource.Builder(context, detector)
                    .setAutoFocusEnabled(true)
                    .setRequestedFps(5.0f)
                    .build()

                // Scanning is enabled before the preview starts, so that the first detected code
                // is handled.
                BarcodeGraphic.canScan = true

                startCameraSource()

                // The operational check runs after the preview has started. When it fails, only
                // the toast is shown.
                if (!detector.isOperational) {
                    Toast.makeText(activity, "Could not set up the detector!", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
    }

    override fun permissionDenied(requestCode: Int) {

        when (requestCode) {
            // Refusal with any other request code is ignored.
            4 -> Toast.makeText(activity, R.string.camera_permission_refused, Toast.LENGTH_SHORT).show()
        }
    }

    /*
    //============================================================================================================
    // OTHER
    //============================================================================================================
    */

    private fun getAccountAndSend() {

        // When login is required, the displayed code text is passed to the login screen under
        // "READ_CODE" with request code 8064. The matching result in onActivityResult calls this
        // method again.
        if (mustLoginInteractor.execute()) {
            startActivityForResult(
                activity.intentFor<LoginActivity>("READ_CODE" to readCode.text.toString()),
                8064
            )
        }
        else {
            // The account is fetched before sending because sendCode reads its email and pwd from
            // parentActivity.account. Errors not listed here are only logged.
            subscriptions.add(getAccountInteractor
                .execute()
                .subscribeOn(rxSchedulerFactory.ioScheduler)
                .observeOn(rxSchedulerFactory.uiScheduler)
                .subscribeBy(
                    onSuccess = {
                        parentActivity.account = it
                        sendCode()
                    },
                    onError = {
                        when(it) {
                            is UserDisabledException -> logoutInteractor.execute(activity, true, LogoutInteractor.Motivation.USER_DISABLED)
                            is UserDeletedException -> logoutInteractor.execute(activity, true, LogoutInteractor.Motivation.USER_DELETED)
                            is UserNotExistsException -> logoutInteractor.execute(activity, true, LogoutInteractor.Motivation.USER_NOT_EXISTS)
                            is UnknownHostException -> Toast.makeText(activity, R.string.error_no_network, Toast.LENGTH_SHORT).show()
                            else -> it.printStackTrace()
                        }
                    }
                ))
        }
    }

    /**
     * Expects parentActivity.account to be set, because the onSuccess branch in getAccountAndSend
     * stores it just before calling this. On success, the returned account replaces the stored
     * one, the SCORE tab opens and the code is cleared. Every error also clears the code, so the
     * user has to scan again.
     */
    private fun sendCode() {

        if (qrCode != null) {

            subscriptions.add(sendQRCodeInteractor
                .execute(qrCode!!, parentActivity.account!!.email, parentActivity.account!!.pwd)
                .subscribeOn(rxSchedulerFactory.ioScheduler)
                .observeOn(rxSchedulerFactory.uiScheduler)
                .subscribeBy(
                    onSuccess = {
                        parentActivity.account = it
                        parentActivity.goToFragment(HomeActivity.HomeTabs.SCORE)
                        resetCode()
                    },
                    onError = {
                        when(it) {
                            is UserDisabledException -> logoutInteractor.execute(activity, true, LogoutInteractor.Motivation.USER_DISABLED)
                            is UserDeletedException -> logoutInteractor.execute(activity, true, LogoutInteractor.Motivation.USER_DELETED)
                            is UserNotExistsException -> logoutInteractor.execute(activity, true, LogoutInteractor.Motivation.USER_NOT_EXISTS)
                            is UserCredentialsChangedException -> logoutInteractor.execute(activity, true, LogoutInteractor.Motivation.CREDENTIALS_CHANGED)
                            is AlreadyRegisteredException -> Toast.makeText(activity, R.string.scan_error_qrcode_already_read, Toast.LENGTH_SHORT).show()
                            is WrongQRException -> Toast.makeText(activity, R.string.scan_error_qrcode_format, Toast.LENGTH_SHORT).show()
                            is InvalidQRException -> Toast.makeText(activity, R.string.scan_error_qrcode_not_valid, Toast.LENGTH_SHORT).show()
                            is UnknownHostException -> Toast.makeText(activity, R.string.error_no_network, Toast.LENGTH_SHORT).show()
                            else -> it.printStackTrace()
                        }

                        resetCode()
                    }
                ))
        }
        else Toast.makeText(activity, "read data first", Toast.LENGTH_SHORT).show()
    }

    /**
     * When the preview fails to start with an IOException, the source is released and set to null.
     * This stops onDestroy from releasing it a second time and lets a later permissionReady build
     * a fresh one.
     */
    private fun startCameraSource() {

        try {
            scanPreview.start(cameraSource, scanOverlay)
        }
        catch (e: IOException) {
            e.printStackTrace()

            cameraSource?.release()
            cameraSource = null
        }
    }

    /**
     * Called after a parse failure and after every send, whether it succeeded or failed. It leaves
     * the screen with no code and a disabled send button.
     */
    private fun resetCode() {

        readCode.text = ""
        qrCode = null
        sendCode.isEnabled = false
    }
}

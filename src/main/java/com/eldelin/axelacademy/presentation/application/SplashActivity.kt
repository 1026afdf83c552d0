/*
 * Shows the splash layout, waits 1.5 seconds, then checks whether credentials are saved before
 * opening HomeActivity. The query runs on the io scheduler and reports on the ui scheduler. A
 * false result also triggers the delete interactor, and HomeActivity opens whatever the result,
 * while an error only prints its stack trace and leaves the splash showing.
 */
package com.eldelin.axelacademy.presentation.application

import android.content.Context
import android.os.Bundle
import android.os.Handler
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.domain.interactor.DeleteCredentialsInteractor
import com.eldelin.axelacademy.domain.interactor.GetSaveCredentialsInteractor
import com.eldelin.axelacademy.presentation.application.home.HomeActivity
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.jalverex.common.activity.BaseActivity
import io.reactivex.rxkotlin.subscribeBy
import org.jetbrains.anko.startActivity
import org.koin.android.ext.android.inject

class SplashActivity : BaseActivity() {

    override fun getContext(): Context = this

    override fun getLayoutResource() = R.layout.activity_splash

    /**
     * Koin resolves these lazily, so each first lookup happens inside goAhead, after the delay.
     */
    internal val getSaveCredentialsInteractor: GetSaveCredentialsInteractor by inject()
    internal val deleteCredentialsInteractor: DeleteCredentialsInteractor by inject()

    internal val rxSchedulerFactory: RxSchedulerFactory by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handler() binds to the calling thread's looper, here the main thread, so goAhead starts
        // there after 1500 ms.
        Handler().postDelayed({
            goAhead()
        }, 1500)
    }

    private fun goAhead() {
        // Observing on the ui scheduler lets startActivity and finish run on the main thread.
        getSaveCredentialsInteractor
            .execute()
            .subscribeOn(rxSchedulerFactory.ioScheduler)
            .observeOn(rxSchedulerFactory.uiScheduler)
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onSuccess = {
                    // Credentials that were not kept are cleared before moving on
                    if (!it)
                        deleteCredentialsInteractor
                            .execute()
                            .subscribe()
                    startActivity<HomeActivity>()
                    finish()
                }
            )
    }
}

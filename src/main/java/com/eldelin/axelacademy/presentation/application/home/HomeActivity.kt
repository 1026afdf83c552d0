/*
 * Shows one of three tabs (scan, account, score) in a single container, creating a new fragment on
 * each switch and shading the chosen tab label darker. Tab changes go through goToFragment, which
 * decides whether login must come first. If it must, LoginActivity is started with the wanted tab,
 * and onActivityResult later reloads the account and shows that tab through goToFragmentSuccess.
 * The account is loaded on create when no login is needed, and running requests are kept so
 * onDestroy can dispose them.
 */
package com.eldelin.axelacademy.presentation.application.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.domain.exception.login.UserDeletedException
import com.eldelin.axelacademy.domain.exception.login.UserDisabledException
import com.eldelin.axelacademy.domain.exception.login.UserNotExistsException
import com.eldelin.axelacademy.domain.interactor.GetUserInteractor
import com.eldelin.axelacademy.domain.interactor.LogoutInteractor
import com.eldelin.axelacademy.domain.interactor.MustLoginInteractor
import com.eldelin.axelacademy.presentation.application.LoginActivity
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.eldelin.axelacademy.presentation.utils.base.ChildFragment
import com.jalverex.common.activity.BaseActivity
import com.jalverex.common.util.Permissions
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import android.widget.TextView
import org.jetbrains.anko.startActivityForResult
import org.koin.android.ext.android.inject

class HomeActivity : BaseActivity(), Permissions.OnPermissionObtainedListener {
    override fun getContext(): Context {
        return this
    }

    override fun permissionDenied(requestCode: Int) {
    }

    override fun permissionReady(requestCode: Int) {
    }

    override fun getOnPermissionObtainedListener(): Permissions.OnPermissionObtainedListener {
        return this
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_home
    }

    /**
     * Values are passed through intent extras under "DESTINATION_TAB" and read back with a cast,
     * so the enum must stay Serializable.
     */
    enum class HomeTabs {
        SCAN,
        ACCOUNT,
        SCORE
    }

    /**
     * Null until an account load succeeds; when login is required at create time it stays null
     * until login returns and the reload in onActivityResult finishes.
     */
    internal var account: AccountEntity? = null

    /**
     * Null before the first tab is shown, so the first goToFragment call always goes ahead. It is
     * set only in goToFragmentSuccess, so a tab held back for login is not treated as current.
     */
    private var currentTab: HomeTabs? = null

    /**
     * These getters call findViewById on every access instead of caching the view.
     */
    private val scanTab get() = findViewById<TextView>(R.id.scanTab)
    private val accountTab get() = findViewById<TextView>(R.id.accountTab)
    private val scoreTab get() = findViewById<TextView>(R.id.scoreTab)

    internal val rxSchedulerFactory: RxSchedulerFactory by inject()

    internal val mustLoginInteractor: MustLoginInteractor by inject()

    internal val getAccountInteractor: GetUserInteractor by inject()

    internal val logoutInteractor: LogoutInteractor by inject()

    /**
     * The account requests still running are disposed in onDestroy, so their callbacks do not
     * reach a destroyed screen.
     */
    private val subscriptions: MutableList<Disposable> = mutableListOf()

    /**
     * Calling this again with the current tab does nothing. The mode comes from the activity's
     * intent and defaults to VIEW. Because && binds tighter than ||, login is checked for ACCOUNT
     * only in VIEW mode and for SCORE always. For example, ACCOUNT with mode REGISTER never checks
     * login. mustLoginInteractor runs only when the tab and mode tests before it pass.
     */
    internal fun goToFragment(tab: HomeTabs) {
        if (tab != currentTab) {
            val mode = if (intent.getSerializableExtra("MODE") != null) {
                intent.getSerializableExtra("MODE") as AccountFragment.Modes
            } else {
                AccountFragment.Modes.VIEW
            }

            if (tab == HomeTabs.ACCOUNT
                && mode == AccountFragment.Modes.VIEW
                && mustLoginInteractor.execute()
                || tab == HomeTabs.SCORE
                && mustLoginInteractor.execute()
            ) {
                // 8064: login request code
                startActivityForResult<LoginActivity>(8064, "DESTINATION_TAB" to tab)
            } else {
                goToFragmentSuccess(tab)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When login is required, this load is skipped and the login result path loads the account
        // instead.
        if (account == null && !mustLoginInteractor.execute()) {
            // Only the three user exceptions force a logout, each with its own motivation. Any
            // other error is only printed, and the account stays null.
            subscriptions += getAccountInteractor.execute()
                .subscribeOn(rxSchedulerFactory.ioScheduler)
                .observeOn(rxSchedulerFactory.uiScheduler)
                .subscribeBy(
                    onSuccess = {
                        account = it
                    },
                    onError = {
                        when (it) {
                            is UserDisabledException -> logoutInteractor
                                .execute(activity, true, LogoutInteractor.Motivation.USER_DISABLED)
                            is UserDeletedException -> logoutInteractor
                                .execute(activity, true, LogoutInteractor.Motivation.USER_DELETED)
                            is UserNotExistsException -> logoutInteractor
                                .execute(activity, true, LogoutInteractor.Motivation.USER_NOT_EXISTS)
                        }
                        it.printStackTrace()
                    }
                )
        }

        // The starting tab still goes through goToFragment, so the login check also applies to a
        // tab given by the launching intent.
        if(intent.getSerializableExtra("DESTINATION_TAB") != null) {
            goToFragment(intent.getSerializableExtra("DESTINATION_TAB") as HomeTabs)
        } else {
            goToFragment(HomeTabs.SCAN)
        }
    }

    override fun onDestroy() {
        // Disposing before super stops pending callbacks from writing the account or replacing
        // fragments on a destroyed activity.
        subscriptions.forEach(Disposable::dispose)
        super.onDestroy()
    }

    fun goToScanTab(view: View) {
        goToFragment(HomeTabs.SCAN)
    }

    fun goToAccountTab(view: View) {
        goToFragment(HomeTabs.ACCOUNT)
    }

    fun goToScoreTab(view: View) {
        goToFragment(HomeTabs.SCORE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // 8064: login request; 3273: logged in; 7203: registration requested
        when {
            // A null data does nothing. The tab to show is read from the returned data, so
            // LoginActivity must send back DESTINATION_TAB, and a missing extra makes the cast
            // throw inside onSuccess. The tab is shown only after the account reload succeeds.
            requestCode == 8064 && resultCode == 3273 -> if(data != null){
                subscriptions += getAccountInteractor.execute()
                    .subscribeOn(rxSchedulerFactory.ioScheduler)
                    .observeOn(rxSchedulerFactory.uiScheduler)
                    .subscribeBy(
                        onSuccess = {
                            account = it

                            goToFragmentSuccess(data.getSerializableExtra("DESTINATION_TAB") as HomeTabs)
                        },
                        onError = {
                            when (it) {
                                is UserDisabledException -> logoutInteractor
                                    .execute(activity, true, LogoutInteractor.Motivation.USER_DISABLED)
                                is UserDeletedException -> logoutInteractor
                                    .execute(activity, true, LogoutInteractor.Motivation.USER_DELETED)
                                is UserNotExistsException -> logoutInteractor
                                    .execute(activity, true, LogoutInteractor.Motivation.USER_NOT_EXISTS)
                            }
                            it.printStackTrace()
                        }
                    )
            }
            // This branch runs only when the result asks for the ACCOUNT tab in REGISTER mode. Any
            // other result leaves the screen as it is.
            requestCode == 8064 && resultCode == 7203
            && data != null && data.getSerializableExtra("DESTINATION_TAB") == HomeTabs.ACCOUNT
            && data.getSerializableExtra("MODE") == AccountFragment.Modes.REGISTER -> {
                // Replacing the activity intent makes later goToFragment calls read MODE REGISTER,
                // so switching back to the account tab skips the login check.
                intent = data
                goToFragmentSuccess(data.getSerializableExtra("DESTINATION_TAB") as HomeTabs)
            }
        }


    }

    /**
     * Goes straight to the fragment without a login check, so callers must have already handled
     * login.
     */
    private fun goToFragmentSuccess(tab: HomeTabs) {
        currentTab = tab

        var fragment: ChildFragment<HomeActivity>? = null

        // Every label is reset to the primary colour first, so only the selected tab ends up with
        // the dark shade.
        scanTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        accountTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        scoreTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))

        when(tab) {
            HomeTabs.SCAN -> {
                fragment = ScanFragment()
                scanTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            }
            HomeTabs.ACCOUNT -> {
                fragment =  AccountFragment()
                accountTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            }
            HomeTabs.SCORE -> {
                fragment =  ScoreFragment()
                scoreTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            }
        }

        // replace removes whatever fragment is in the container. The transaction is not added to
        // the back stack, so Back does not return to the previous tab.
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }
}

/*
 * Shows the signed-in account's product count and score, taken from the parent HomeActivity, and
 * then loads the levels in the background to fill three infographic labels with their scores.
 * onCreateView inflates the layout, and onViewCreated then fills the labels and starts the levels
 * request. The request's Disposable is kept in a shared list until onDestroyView disposes it.
 * Account-state errors from the request log the user out, and a host lookup failure shows a
 * no-network toast.
 */
package com.eldelin.axelacademy.presentation.application.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.domain.exception.login.UserDeletedException
import com.eldelin.axelacademy.domain.exception.login.UserDisabledException
import com.eldelin.axelacademy.domain.exception.login.UserNotExistsException
import com.eldelin.axelacademy.domain.interactor.GetLevelsInteractor
import com.eldelin.axelacademy.domain.interactor.LogoutInteractor
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.eldelin.axelacademy.presentation.utils.base.ChildFragment
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import android.widget.TextView
import org.koin.android.ext.android.inject
import java.net.UnknownHostException

class ScoreFragment : ChildFragment<HomeActivity>() {
    /**
     * Koin injects this lazily; it supplies the io and ui schedulers used for the levels request.
     */
    internal val rxSchedulerFactory by inject<RxSchedulerFactory>()

    internal val getLevelsInteractor by inject<GetLevelsInteractor>()
    internal val logoutInteractor by inject<LogoutInteractor>()

    /**
     * Holds each Disposable started while the view exists; onDestroyView empties it.
     */
    private val subscriptions = ArrayList<Disposable>()

    /**
     * These getters search the fragment's current view on every access, so they can only be used
     * while a view exists.
     */
    private val productNumber get() = view.findViewById<TextView>(R.id.productNumber)
    private val scoreText get() = view.findViewById<TextView>(R.id.scoreText)
    private val infographicPointsDoc get() = view.findViewById<TextView>(R.id.infographicPointsDoc)
    private val infographicPointsExp get() = view.findViewById<TextView>(R.id.infographicPointsExp)
    private val infographicPointsPro get() = view.findViewById<TextView>(R.id.infographicPointsPro)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing account only shows a generic toast, and the levels request below still runs.
        if (parentActivity.account != null) {
            productNumber.text =
                parentActivity.account!!.nProducts.toString()

            scoreText.text =
                parentActivity.account!!.score.toString()
        } else {
            Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
        }

        // The request runs on the io scheduler and delivers on the ui scheduler, so the label
        // updates happen on the thread that owns the views.
        subscriptions += getLevelsInteractor.execute()
            .subscribeOn(rxSchedulerFactory.ioScheduler)
            .observeOn(rxSchedulerFactory.uiScheduler)
            .subscribeBy({
                // The three account-state exceptions each log out with their matching Motivation;
                // an UnknownHostException shows a toast; any other error is only printed.
                when (it) {
                    is UserDisabledException -> logoutInteractor.execute(
                        activity,
                        true,
                        LogoutInteractor.Motivation.USER_DISABLED
                    )
                    is UserDeletedException -> logoutInteractor.execute(
                        activity,
                        true,
                        LogoutInteractor.Motivation.USER_DELETED
                    )
                    is UserNotExistsException -> logoutInteractor.execute(
                        activity,
                        true,
                        LogoutInteractor.Motivation.USER_NOT_EXISTS
                    )
                    is UnknownHostException -> Toast.makeText(
                        activity,
                        R.string.error_no_network,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // Runs for every error, including those handled above.
                it.printStackTrace()
            }, {
                // Positions 0, 1 and 2 of the emitted list feed the Doc, Exp and Pro labels, each
                // formatted through the infographic_points string.
                infographicPointsDoc.text =
                    getString(R.string.infographic_points, it[0].score)
                infographicPointsExp.text =
                    getString(R.string.infographic_points, it[1].score)
                infographicPointsPro.text =
                    getString(R.string.infographic_points, it[2].score)
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_score, container, false)
    }

    /**
     * Disposes every collected subscription, so no callback reaches the fragment after its view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions.forEach {
            it.dispose()
        }
        // Clearing drops the disposed entries, so a later view does not dispose them again or keep
        // them referenced.
        subscriptions.clear()
    }
}

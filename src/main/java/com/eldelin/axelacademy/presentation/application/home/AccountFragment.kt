/*
 * Shows the user's account profile inside HomeActivity and lets it be registered, viewed read-only
 * or edited, all on one layout whose inputs, button label, password hint and button action change
 * with the current mode. onViewCreated picks the mode from the activity intent and first loads the
 * saved-credentials flag. Only after that flag arrives does it call loadLayout, which runs the
 * setup for the chosen mode. The account being shown lives in parentActivity.account: view loads
 * refresh it from getUserInteractor, while saveAccount copies the form into it and hands it to the
 * register or edit interactor. Each Rx chain runs on the IO scheduler, delivers results on the UI
 * scheduler and is tracked in subscriptions.
 */
package com.eldelin.axelacademy.presentation.application.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.eldelin.axelacademy.R
import com.eldelin.axelacademy.data.database.entities.AccountEntity
import com.eldelin.axelacademy.domain.exception.FieldValidationException
import com.eldelin.axelacademy.domain.exception.email.EmaiAlreadyExistentException
import com.eldelin.axelacademy.domain.exception.email.EmailFormatException
import com.eldelin.axelacademy.domain.exception.login.UserDeletedException
import com.eldelin.axelacademy.domain.exception.login.UserDisabledException
import com.eldelin.axelacademy.domain.exception.login.UserNotExistsException
import com.eldelin.axelacademy.domain.interactor.EditAccountInteractor
import com.eldelin.axelacademy.domain.interactor.GetSaveCredentialsInteractor
import com.eldelin.axelacademy.domain.interactor.GetUserInteractor
import com.eldelin.axelacademy.domain.interactor.LogoutInteractor
import com.eldelin.axelacademy.domain.interactor.RegisterAccountInteractor
import com.eldelin.axelacademy.domain.interactor.SaveCredentialsInteractor
import com.eldelin.axelacademy.presentation.di.utils.RxSchedulerFactory
import com.eldelin.axelacademy.presentation.utils.base.ChildFragment
import com.jalverex.common.dialog.material.MaterialDialogBuilder
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.inject
import java.net.UnknownHostException

class AccountFragment : ChildFragment<HomeActivity>() {
    /**
     * REGISTER and EDIT both enable the inputs, and VIEW disables them. checkDatas and saveAccount
     * read the mode when the button is clicked, which decides whether a password is required and
     * which interactor is called.
     */
    enum class Modes {
        REGISTER,
        VIEW,
        EDIT
    }

    /**
     * Set in onViewCreated before any listener can fire. It becomes EDIT when the view-mode button
     * succeeds, and VIEW after a successful register or edit. Reading it before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mode: Modes

    /**
     * Koin's inject() delegates resolve lazily, so each dependency is looked up on first use
     * rather than at construction.
     */
    internal val rxSchedulerFactory: RxSchedulerFactory by inject()
    internal val editAccountInteractor: EditAccountInteractor by inject()
    internal val registerAccountInteractor: RegisterAccountInteractor by inject()
    internal val saveCredentialsInteractor: SaveCredentialsInteractor by inject()
    internal val getSaveCredentialsInteractor: GetSaveCredentialsInteractor by inject()
    internal val getUserInteractor: GetUserInteractor by inject()
    internal val logoutInteractor: LogoutInteractor by inject()
    /**
     * Every Rx subscription started by this fragment is added here so that onDestroyView can
     * dispose it before the views its callbacks touch are gone.
     */
    val subscriptions: MutableList<Disposable> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The requested mode is consumed once; later recreations fall back to VIEW
        mode = if (parentActivity.intent.getSerializableExtra("MODE") != null) {
            // The extra must be a Modes value; any other Serializable stored under "MODE" makes
            // this cast throw.
            val mode = parentActivity.intent.getSerializableExtra("MODE") as Modes
            parentActivity.intent.putExtra("MODE", Modes.VIEW)
            mode
        } else {
            Modes.VIEW
        }
        (view.findViewById(R.id.saveCredential) as RelativeLayout).setOnClickListener {
            // The row toggles the switch only in EDIT. In REGISTER the switch is still enabled and
            // can be tapped directly; in VIEW it is disabled.
            if (mode == Modes.EDIT) {
                switchSaveCredentials()
            }
        }
        // loadLayout runs only in onSuccess, so if the saved-credentials lookup fails, no mode
        // setup happens and the button keeps whatever the layout file defines.
        subscriptions += getSaveCredentialsInteractor.execute()
            .subscribeOn(rxSchedulerFactory.ioScheduler)
            .observeOn(rxSchedulerFactory.uiScheduler)
            .subscribeBy(onSuccess = { save ->
                view.findViewById<Switch>(R.id.saveCredentialSwitch).isChecked = save
                loadLayout()
            }, onError = { error ->
                when (error) {
                    is UserDisabledException -> logoutInteractor.execute(
                        getActivity()!!,
                        true,
                        LogoutInteractor.Motivation.USER_DISABLED
                    )
                    is UserDeletedException -> logoutInteractor.execute(
                        getActivity()!!,
                        true,
                        LogoutInteractor.Motivation.USER_DELETED
                    )
                    is UserNotExistsException -> logoutInteractor.execute(
                        getActivity()!!,
                        true,
                        LogoutInteractor.Motivation.USER_NOT_EXISTS
                    )
                    else -> {
                        // Any error other than the three user-state exceptions only shows a
                        // generic toast, and the fragment stays as it is.
                        Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show()
                    }
                }
                error.printStackTrace()
            })
    }

    /**
     * Subscriptions are disposed here, when the fragment's view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions.forEach {
            it.dispose()
        }
        // Clearing the list after disposing keeps dead disposables from piling up when the
        // fragment instance outlives several of its views.
        subscriptions.clear()
    }

    /**
     * Called from the saved-credentials callback in onViewCreated. Later mode changes call the
     * per-mode loaders directly instead of this dispatcher.
     */
    private fun loadLayout() {
        when (mode) {
            Modes.REGISTER -> {
                loadRegisterLayout()
            }
            Modes.VIEW -> {
                loadViewLayout()
            }
            Modes.EDIT -> {
                loadEditLayout()
            }
        }
    }

    /**
     * Fills the form from the cached account without fetching it again, then enables every input
     * including the password. In EDIT an empty password field later becomes null in saveAccount.
     */
    private fun loadEditLayout() {
        // When no account is cached, as in a fresh registration, the fields are left as they are.
        if (parentActivity.account != null)
            loadAccountData()
        enableEditexts(true)
        (view!!.findViewById(R.id.accountBtn) as TextView).setText(R.string.save_btn)
        (view!!.findViewById(R.id.passwordInput) as EditText).setHint(R.string.password_hint_hidden)
        (view!!.findViewById(R.id.accountBtn) as TextView).setOnClickListener {
            // Validation runs at click time, so it uses whatever mode is current then.
            if (checkDatas()) {
                saveAccount()
            }
            else {
                Toast.makeText(activity, R.string.account_error_data, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Starts a fresh user fetch and also fills the form right away from the cached account, if
     * there is one. When the fetch result is delivered, it replaces parentActivity.account and
     * refills the form.
     */
    private fun loadViewLayout() {
        subscriptions += getUserInteractor.execute()
            .subscribeOn(rxSchedulerFactory.ioScheduler)
            .observeOn(rxSchedulerFactory.uiScheduler)
            .subscribeBy(onSuccess = {
                parentActivity.account = it
                loadAccountData()
            }, onError = {
                when (it) {
                    is UserDisabledException -> logoutInteractor.execute(
                        getActivity()!!,
                        true,
                        LogoutInteractor.Motivation.USER_DISABLED
                    )
                    is UserDeletedException -> logoutInteractor.execute(
                        getActivity()!!,
                        true,
                        LogoutInteractor.Motivation.USER_DELETED
                    )
                    is UserNotExistsException -> logoutInteractor.execute(
                        getActivity()!!,
                        true,
                        LogoutInteractor.Motivation.USER_NOT_EXISTS
                    )
                    is UnknownHostException -> {
                        // Only this load shows a dedicated no-network message. The button's
                        // refetch below falls back to a sync error toast for the same exception.
                        Toast.makeText(getActivity(), R.string.error_no_network, Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show()
                    }
                }
                it.printStackTrace()
            })
        if (parentActivity.account != null)
            loadAccountData()
        enableEditexts(false)
        (view!!.findViewById(R.id.accountBtn) as TextView).setText(R.string.edit_btn)
        (view!!.findViewById(R.id.passwordInput) as EditText).setHint(R.string.password_hint_hidden)
        (view!!.findViewById(R.id.accountBtn) as TextView).setOnClickListener {
            // Entering EDIT fetches the user again, so editing starts from the latest copy
            // returned by getUserInteractor. If the fetch fails, the mode stays VIEW.
            subscriptions += getUserInteractor.execute()
                .subscribeOn(rxSchedulerFactory.ioScheduler)
                .observeOn(rxSchedulerFactory.uiScheduler)
                .subscribeBy(onSuccess = { entity ->
                    parentActivity.account = entity
                    loadAccountData()
                    mode = Modes.EDIT
                    loadEditLayout()
                }, onError = {
                    when (it) {
                        is UserDisabledException -> logoutInteractor.execute(
                            getActivity()!!,
                            true,
                            LogoutInteractor.Motivation.USER_DISABLED
                        )
                        is UserDeletedException -> logoutInteractor.execute(
                            getActivity()!!,
                            true,
                            LogoutInteractor.Motivation.USER_DELETED
                        )
                        is UserNotExistsException -> logoutInteractor.execute(
                            getActivity()!!,
                            true,
                            LogoutInteractor.Motivation.USER_NOT_EXISTS
                        )
                        else -> {
                            // Here every non-user-state error, network failures included, shows
                            // the sync error message.
                            Toast.makeText(getActivity(), R.string.error_syncing, Toast.LENGTH_SHORT).show()
                        }
                    }
                    it.printStackTrace()
                })
        }
    }

    /**
     * Reuses the edit setup, then replaces the label, the hint and the click listener. The final
     * listener saves only when checkDatas passes, which in REGISTER also needs a password.
     */
    private fun loadRegisterLayout() {
        // At this point the mode is REGISTER and usually no account is cached, so loadEditLayout
        // only enables the inputs before this method overrides the button.
        loadEditLayout()
        (view!!.findViewById(R.id.accountBtn) as TextView).setText(R.string.register_btn)
        (view!!.findViewById(R.id.passwordInput) as EditText).setHint(R.string.password_hint)
        (view!!.findViewById(R.id.accountBtn) as TextView).setOnClickListener {
            if (checkDatas()) {
                saveAccount()
            }
            else {
                Toast.makeText(activity, R.string.account_error_data, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The account may be null or have null fields; setText(null) then shows an empty field.
     * countryInput is read from city here and written back to city in saveAccount. The password
     * field is never filled.
     */
    private fun loadAccountData() {
        (view!!.findViewById(R.id.nameInput) as EditText).setText(parentActivity.account?.name)
        (view!!.findViewById(R.id.surnameInput) as EditText).setText(parentActivity.account?.surname)
        (view!!.findViewById(R.id.businessInput) as EditText)
            .setText(parentActivity.account?.businessName)
        (view!!.findViewById(R.id.vatInput) as EditText).setText(parentActivity.account?.vat)
        (view!!.findViewById(R.id.countryInput) as EditText).setText(parentActivity.account?.city)
        (view!!.findViewById(R.id.provinceInput) as EditText).setText(parentActivity.account?.province)
        (view!!.findViewById(R.id.phoneInput) as EditText).setText(parentActivity.account?.phone)
        (view!!.findViewById(R.id.emailInput) as EditText)
            .setText(parentActivity.account?.email)
    }

    /**
     * The saved-credentials switch and the password field are toggled together with the profile
     * fields, so VIEW locks all of them.
     */
    private fun enableEditexts(enable: Boolean) {
        (view!!.findViewById(R.id.saveCredentialSwitch) as Switch).setEnabled(enable)
        (view!!.findViewById(R.id.nameInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.surnameInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.businessInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.vatInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.countryInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.provinceInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.phoneInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.emailInput) as EditText).setEnabled(enable)
        (view!!.findViewById(R.id.passwordInput) as EditText).setEnabled(enable)
    }

    /**
     * Email, name, surname, country, province and phone are required. The password is required
     * only in REGISTER, and business and VAT are optional. isBlank rejects whitespace-only text: a
     * phone of "   " makes the check return false, and the caller shows the data error toast.
     */
    private fun checkDatas(): Boolean {
        return !(((view!!.findViewById(R.id.emailInput) as EditText).text.isBlank()) ||
                ((view!!.findViewById(R.id.nameInput) as EditText).text.isBlank()) ||
                ((view!!.findViewById(R.id.surnameInput) as EditText).text.isBlank()) ||
                ((view!!.findViewById(R.id.countryInput) as EditText).text.isBlank()) ||
                ((view!!.findViewById(R.id.provinceInput) as EditText).text.isBlank()) ||
                ((view!!.findViewById(R.id.phoneInput) as EditText).text.isBlank()) ||
                ((mode == Modes.REGISTER) && ((view!!.findViewById(R.id.passwordInput) as EditText).text.isBlank())))
    }

    /**
     * Changes only the switch on screen. The value is persisted in saveAccount, and only if the
     * form passes validation.
     */
    fun switchSaveCredentials() {
        (view!!.findViewById(R.id.saveCredentialSwitch) as Switch).isChecked =
            (view!!.findViewById(R.id.saveCredentialSwitch) as Switch).isChecked.not()
    }

    private fun saveAccount() {
        // The credentials choice is stored before the network call is made, so it is kept even if
        // the register or edit request later fails.
        saveCredentialsInteractor.execute((view!!.findViewById(R.id.saveCredentialSwitch) as Switch).isChecked)
        // A new AccountEntity is created only when none is cached, as in registration. Otherwise
        // the cached object is changed in place, so the activity's copy holds the form values even
        // if the request fails.
        if (parentActivity.account == null)
            parentActivity.account = AccountEntity()
        // Required fields are stored as typed. checkDatas has already rejected blank values, so
        // none of them is empty here.
        parentActivity.account!!.name =
            (view!!.findViewById(R.id.nameInput) as EditText).text.toString()
        parentActivity.account!!.surname =
            (view!!.findViewById(R.id.surnameInput) as EditText).text.toString()
        // Optional fields become null when empty. This uses isNotEmpty and not isNotBlank, so "  "
        // is stored as "  ".
        parentActivity.account!!.businessName =
            if ((view!!.findViewById(R.id.businessInput) as EditText).text.isNotEmpty())
                (view!!.findViewById(R.id.businessInput) as EditText).text.toString()
            else
                null
        parentActivity.account!!.vat =
            if ((view!!.findViewById(R.id.vatInput) as EditText).text.isNotEmpty())
                (view!!.findViewById(R.id.vatInput) as EditText).text.toString()
            else
                null
        parentActivity.account!!.city =
            (view!!.findViewById(R.id.countryInput) as EditText).text.toString()
        parentActivity.account!!.province =
            (view!!.findViewById(R.id.provinceInput) as EditText).text.toString()
        parentActivity.account!!.phone =
            (view!!.findViewById(R.id.phoneInput) as EditText).text.toString()
        parentActivity.account!!.email =
            (view!!.findViewById(R.id.emailInput) as EditText).text.toString()
        // Only registration shows a progress dialog. Both of its callbacks dismiss it.
        if (mode == Modes.REGISTER) {
            val progressDialog = MaterialDialogBuilder().apply {
                setContentRes(R.string.registration_progress)
            }.buildProgress(activity)
            progressDialog.show()
            // The password is sent only as an argument to the interactor and is never copied into
            // the AccountEntity.
            subscriptions += registerAccountInteractor
                .execute(
                    parentActivity.account!!,
                    (view!!.findViewById(R.id.passwordInput) as EditText).text.toString()
                )
                .subscribeOn(rxSchedulerFactory.ioScheduler)
                .observeOn(rxSchedulerFactory.uiScheduler)
                .subscribeBy(onComplete = {
                    mode = Modes.VIEW
                    loadViewLayout()
                    progressDialog.dismiss()
                }, onError = {
                    when (it) {
                        is UserDisabledException -> logoutInteractor.execute(
                            getActivity()!!,
                            true,
                            LogoutInteractor.Motivation.USER_DISABLED
                        )
                        is UserDeletedException -> logoutInteractor.execute(
                            getActivity()!!,
                            true,
                            LogoutInteractor.Motivation.USER_DELETED
                        )
                        is EmaiAlreadyExistentException -> {
                            // The when branches are tested in order and the first matching type
                            // wins, so the two email exceptions are checked before
                            // FieldValidationException.
                            Toast.makeText(
                                getActivity(),
                                R.string.error_registration_email_already_existent,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        is EmailFormatException -> {
                            Toast.makeText(getActivity(), R.string.error_email_format, Toast.LENGTH_SHORT).show()
                        }
                        is FieldValidationException -> {
                            Toast.makeText(
                                getActivity(),
                                R.string.error_registration_field_validation,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        else -> {
                            // The registration chain has no UserNotExistsException branch, so that
                            // exception ends here with the generic message.
                            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show()
                        }
                    }
                    progressDialog.dismiss()
                    it.printStackTrace()
                })
        } else if (mode == Modes.EDIT) {
            // The password argument is null when the field is empty and the typed text otherwise.
            // For example, leaving the field blank while changing only the phone passes null.
            subscriptions += editAccountInteractor
                .execute(
                    parentActivity.account!!,
                    if ((view!!.findViewById(R.id.passwordInput) as EditText).text.isNotEmpty())
                        (view!!.findViewById(R.id.passwordInput) as EditText).text.toString()
                    else
                        null
                )
                .subscribeOn(rxSchedulerFactory.ioScheduler)
                .observeOn(rxSchedulerFactory.uiScheduler)
                .subscribeBy(
                    onComplete = {
                        mode = Modes.VIEW
                        loadViewLayout()
                        Toast.makeText(getActivity(), R.string.success_generic, Toast.LENGTH_SHORT).show()
                    },
                    onError = {
                        when (it) {
                            is UserDisabledException -> logoutInteractor.execute(
                                getActivity()!!,
                                true,
                                LogoutInteractor.Motivation.USER_DISABLED
                            )
                            is UserDeletedException -> logoutInteractor.execute(
                                getActivity()!!,
                                true,
                                LogoutInteractor.Motivation.USER_DELETED
                            )
                            is UserNotExistsException -> logoutInteractor.execute(
                                getActivity()!!,
                                true,
                                LogoutInteractor.Motivation.USER_NOT_EXISTS
                            )
                            else -> {
                                // Edit failures keep the fragment in EDIT with the form contents
                                // intact, so the user can correct them and click save again.
                                Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show()
                            }
                        }
                        it.printStackTrace()
                    }
                )
        }
    }
}

/*
 * Runs the splash screen as a state machine held in the view model. An observer on the state
 * LiveData calls one hook per state, and subclasses override those hooks and navigateNext. The
 * usual path goes from initializationComplete to updates_check, where AuthCallback receives the
 * update result and asks for an account check. On validation_success, ContinueRunnable calls
 * navigateNext. A second observer on the account toggles the login controls. Provider buttons and
 * skip are handled in isOrientationLocked, and error states show snackbars whose actions check the
 * account again or reset it.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.google.android.material.snackbar.Snackbar
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKScope
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import ru.pelraro.channel.businesslayer.Screens
import ru.pelraro.channel.businesslayer.inappupdate.UpdateCallback
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.datalayer.exceptions.AuthorizationException
import ru.pelraro.channel.features.splash.R
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel
import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel.States
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.util.OkAuthType
import ru.pelraro.auth.sdk.MailRuAuthSdk

abstract class SplashFragment<VM: OpenSplashViewModel>(clazz: KClass<VM>)
    : BaseFragment<VM>(clazz, Screens.splash) {

    /**
     * Shared by the skip button and validation_success, so both leave the splash through
     * navigateNext.
     */
    protected val continueRunnable: ContinueRunnable = ContinueRunnable()
    private val authCallback: AuthCallback = AuthCallback()
    protected var rootView: View? = null
        private set
    /**
     * Each lookup resolves once against rootView. onCreateView inflates rootView only once per
     * fragment instance, so these references stay valid when the view is recreated.
     */
    protected val mLegal: TextView by lazy { rootView!!.findViewById<TextView>(R.id.legal)!! }
    protected val mLoginVariants: View by lazy { rootView!!.findViewById<View>(R.id.login_variants)!! }
    protected val mCaption: View by lazy { rootView!!.findViewById<View>(R.id.login_caption)!! }
    protected val mSkip: View by lazy { rootView!!.findViewById<View>(R.id.skip)!! }
    protected val mPending: View by lazy { rootView!!.findViewById<View>(R.id.pending)!! }

    companion object {
        private val minTutorialVisibleTime = TimeUnit.SECONDS.toMillis(2L)
    }

    protected abstract fun navigateNext()

    protected open fun onInitialization() {
    }

    protected open fun onInitializationComplete() {
        // Moving straight to updates_check makes the state observer call onUpdatesCheck next.
        viewModel.setState(States.updates_check)
    }

    protected open fun onUpdatesCheck() {
        // authCallback receives the update result: a started update goes to startUpdate, and no
        // available update goes to checkAccount.
        viewModel.bindUpdates(requireActivity(), authCallback)
    }

    protected open fun onAuthorization() {
    }

    protected open fun onValidationFail() {
        setPendingVisible(false)
        val error = viewModel.getError()
        // Authorization errors get an indefinite snackbar whose action resets the account; any
        // other error gets a retry action that runs checkAccount again.
        if (error is AuthorizationException) {
            getView()?.let {
                val message = getErrorMessage(error, R.string.text_splash_validation_error_auth)
                showSnackbarIn(message, Snackbar.LENGTH_INDEFINITE, R.string.caption_splash_logout, LogoutClickListener(), it)
            }
        } else {
            getView()?.let {
                // With a null error the default text is shown directly; otherwise getErrorMessage
                // is given the same default text id.
                val message = error?.let { e -> getErrorMessage(e, R.string.text_splash_validation_error_default) }
                    ?: getString(R.string.text_splash_validation_error_default)
                showRetrySnackbarIn(message, RetryClickListener(), it)
            }
        }
    }

    // The account check is running (validateAccount); its answer moves the state on.
    protected open fun onValidation() {
    }

    protected open fun onValidationSuccess() {
        // By default, a successful validation leaves the splash at once.
        continueRunnable.run()
    }

    protected open fun animateLayoutChange() {
        val transition: TransitionSet = AutoTransition()
        transition.duration = 400L
        // Layout changes in the next frame animate over 400 ms; the cast requires the inflated
        // root to be a ViewGroup.
        TransitionManager.beginDelayedTransition(rootView as ViewGroup, transition)
    }

    protected fun updateButtonsVisibility() {
        val account = viewModel.account.value
        // A pending account counts as no account. Example: a pending account gives hasAccount
        // false, so pending is requested visible; a null state value likewise makes stateAvailable
        // false.
        val hasAccount = account != null && !account.isPendingState
        val stateAvailable = viewModel.getStateObserver().value?.isInProcess == false
        setPendingVisible(!(hasAccount && stateAvailable))
    }

    protected open fun setLegalAndSkipVisible(visible: Boolean) {
        ViewUtils.setInvisible(mLegal, !visible)
        ViewUtils.setInvisible(mSkip, !visible)
    }

    protected open fun setLoginVariantsVisible(visible: Boolean) {
        ViewUtils.setInvisible(mLoginVariants, !visible)
        ViewUtils.setInvisible(mCaption, !visible)
    }

    // The pending indicator is always kept hidden, whatever is requested.
    protected fun setPendingVisible(visible: Boolean) {
        ViewUtils.setVisible(mPending, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept and returned on later calls, so the layout and its lazily
        // found views survive view recreation.
        if (rootView == null) {
            rootView = ViewUtils.inflateSafely(inflater, R.layout.content_splash, container)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, so the view model can continue the flow each time the fragment
        // comes back to the foreground.
        viewModel.resumeFlow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.account.observe(viewLifecycleOwner, object : Observer<Account?> {
            override fun onChanged(account: Account?) {
                // True when the account is not in success state; only then are login variants,
                // legal text and skip shown.
                val hasSuccessState = account!!.isSuccessState == false
                setLoginVariantsVisible(hasSuccessState)
                setLegalAndSkipVisible(hasSuccessState)
                if (account.isPendingState) {
                    setPendingVisible(true)
                }
                animateLayoutChange()
            }
        })
        viewModel.getStateObserver().observe(viewLifecycleOwner, object : Observer<States?> {
            override fun onChanged(states: States?) {
                // Every state change is logged, including states without a hook.
                RemoteLogHolder.instance.t("SplashFragment", "state -> $states")
                when (states) {
                    States.initialization -> onInitialization()
                    States.initializationComplete -> onInitializationComplete()
                    States.updates_check -> onUpdatesCheck()
                    States.authorization -> onAuthorization()
                    States.validation -> onValidation()
                    States.validation_fail -> onValidationFail()
                    States.validation_success -> onValidationSuccess()
                    else -> {
                    }
                }
                // Runs after every state, including those that fall into the empty branch.
                updateButtonsVisibility()
            }
        })
        layoutState.reset()
        layoutState.apply()
    }

    /**
     * Returns true for the provider and skip ids it handles and false for any other id. Each
     * provider branch records the chosen provider in the view model before calling that provider's
     * SDK.
     */
    override fun isOrientationLocked(viewId: Int) = when {
        viewId === R.id.mail -> {
            viewModel.selectProvider(ClientContext.Providers.mail)
            MailRuAuthSdk.getInstance().a(requireActivity())
            true
        }

        viewId === R.id.ok -> {
            viewModel.selectProvider(ClientContext.Providers.ok)
            Odnoklassniki.of(requireActivity()).requestAuthorization(
                requireActivity(),
                "ok${getString(R.string.ok_app_id)}://authorize",
                OkAuthType.ANY,
                "LONG_ACCESS_TOKEN"
            )
            true
        }

        viewId === R.id.vk -> {
            viewModel.selectProvider(ClientContext.Providers.vk)
            // Requests the email and photos scopes.
            VK.login(requireActivity(), listOf(VKScope.EMAIL, VKScope.PHOTOS))
            true
        }

        viewId === R.id.skip -> {
            continueRunnable.run()
            true
        }

        else -> false
    }

    inner class ContinueRunnable : Runnable {
        override fun run() {
            navigateNext()
        }
    }

    inner class RetryClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            viewModel.checkAccount()
        }
    }

    inner class LogoutClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            viewModel.resetAccount()
        }
    }

    inner class AuthCallback : UpdateCallback, Runnable {
        override fun onUpdateStarted() {
            viewModel.startUpdate()
        }

        override fun onUpdateNotAvailable() {
            viewModel.checkAccount()
        }

        override fun run() {
            // Acts only while still in updates_check, so a late call after the flow has moved on
            // does not start another account check.
            if (viewModel.getStateObserver().value === States.updates_check) {
                viewModel.checkAccount()
            }
        }
    }
}

/*
 * Concrete splash screen that uses a dark theme, keeps the login controls hidden, and adds
 * onboarding between validation and navigation. After a successful validation it sets the
 * onboarding state. A fragment-scoped observer then watches the tinder status, which either opens
 * the cards or continues. navigateNext picks a destination from the deeplink's first segment and
 * removes the splash from the back stack. The dark theme is applied to inflation and to the system
 * bar colors while the fragment is started; on stop, the bar colors are taken again from the
 * fragment's own context theme.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import ru.pelraro.auth.sdk.MailRuAuthSdk
import ru.pelraro.channel.R
import ru.pelraro.channel.features.tinder.presentationlayer.fragments.TinderFragment
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.models.OpenSplashViewModel.States
import ru.pelraro.channel.presentationlayer.models.SplashViewModel
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class SplashFragmentImplementation : SplashFragment<SplashViewModel>(SplashViewModel::class),
    TinderFragment.TinderListener, LoginDialog.IListener {
    /**
     * Created on first use, so the fragment must be attached; requireContext throws otherwise.
     */
    protected val mDarkContext: ContextThemeWrapper by lazy { ContextThemeWrapper(requireContext(), R.style.AppTheme_Dark) }

    /**
     * Together with the next override, this leaves the login variants, legal text and skip as
     * onViewCreated sets them, since the base observers' calls end here.
     */
    override fun setLegalAndSkipVisible(visible: Boolean) {
        //Do nothing
    }

    override fun setLoginVariantsVisible(visible: Boolean) {
        //Do nothing
    }

    override fun navigateNext() {
        // Example: a deeplink whose first segment is "history" reaches the account destination
        // only with a successfully authorized account. No deeplink, or an unknown segment, goes
        // home without arguments.
        val deeplink = arguments?.getSerializable("arguments.deeplink") as? Deeplink
        when (deeplink?.getSegment(0)) {
            "search" -> navigateToDestination(R.id.search, deeplink)
            "watch" -> navigateToDestination(R.id.home, deeplink)
            "channel" -> navigateToDestination(R.id.channel, deeplink)
            "account" -> navigateToDestination(R.id.account, deeplink, true)
            "favorites" -> navigateToDestination(R.id.account, deeplink, true)
            "history" -> navigateToDestination(R.id.account, deeplink, true)
            "discommends" -> navigateToDestination(R.id.account, deeplink, true)
            else -> navigateToDestination(R.id.home)
        }
    }

    override fun onAuthorization() {
        // On first launch the first open is recorded and the login screen opens instead of
        // validating; otherwise the account is validated directly.
        if (viewModel.isFirstLaunch()) {
            viewModel.onFirstOpen()
            findNavController().navigate(R.id.login)
        } else {
            viewModel.validateAccount()
        }
    }

    override fun onInitializationComplete() {
        super.onInitializationComplete()
        // Activation follows the base step, which has already set updates_check.
        viewModel.activateTinder()
    }

    override fun onValidationFail() {
        // Unlike the base version, every error gets a retry action with no logout option, and the
        // pending indicator is not touched.
        view?.let {
            val error = viewModel.getError()
            val message = error?.let { e -> getErrorMessage(e, R.string.text_splash_validation_error_default) }
                ?: getString(R.string.text_splash_validation_error_default)
            showRetrySnackbarIn(message, RetryClickListener(), it)
        }
    }

    // The account check is running (validateAccount); its answer moves the state on.
    override fun onValidation() {
    }

    override fun onValidationSuccess() {
        // Instead of navigating, success hands over to the onboarding state, which the observer
        // added in onViewCreated picks up.
        viewModel.setState(States.onboarding)
    }

    /**
     * When tinderStatus is true, playback pauses and the cards open. When false, navigation
     * continues. Null is ignored; the first answer ends the observing.
     */
    fun observeOnboarding() {
        // One observer at a time: a repeated onboarding state replaces the earlier one.
        onboardingStatus?.removeObservers(this)
        onboardingStatus = viewModel.getTinderStatus()
        onboardingStatus!!.observe(
            this,
            Observer { status: Boolean? ->
                // The first answer decides: the status can come again before the navigation runs.
                if (status != null) onboardingStatus?.removeObservers(this)
                if (status == true) {
                    viewModel.pausePlayback()
                    findNavController().navigate(R.id.tinder_fragment)
                } else if (status == false) {
                    continueRunnable.run()
                }
            })
    }

    /**
     * The LiveData currently observed by observeOnboarding, kept so that a later call can detach
     * it.
     */
    private var onboardingStatus: LiveData<Boolean>? = null

    protected fun applyStatusBarColor(context: Context) {
        // Resolves the bar color from the given context's theme, so the same method applies either
        // the dark color or the normal one.
        val attr = TypedValue()
        context.theme.resolveAttribute(android.R.attr.statusBarColor, attr, true)
        requireActivity().window.statusBarColor = attr.data
    }

    protected fun applyNavigationBarColor(context: Context) {
        val attr = TypedValue()
        context.theme.resolveAttribute(android.R.attr.navigationBarColor, attr, true)
        requireActivity().window.navigationBarColor = attr.data
    }

    // Destinations that need a logged-in account fall back to home without one.
    protected fun navigateToDestination(destinationId: Int, deeplink: Deeplink? = null, checkAuthorized: Boolean = false) {
        if (checkAuthorized) {
            val account: Account? = viewModel.account.value
            if (account == null || !account.isSuccessState) {
                // This fallback drops the deeplink.
                navigateToDestination(R.id.home)
                return
            }
        }
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.splash, true)
            .build()
        val args = Bundle()
        AbstractFragment.putDeeplink(args, deeplink)
        // Posted to the view's queue, so navigation runs after the current callback; with no view,
        // nothing is posted.
        view?.post {
            findNavController().navigate(destinationId, args, navOptions)
        }
    }

    override fun onCardsFinished() {
        viewModel.startPlayback()
        // Closes the cards screen after resuming playback, then leaves the splash as a false
        // status would.
        findNavController().popBackStack()
        continueRunnable.run()
    }

    override fun onMailLoginClicked() {
        MailRuAuthSdk.getInstance().a(requireActivity())
    }

    override fun onDialogDismissed() {
        // Closing the login dialog continues with validation, whatever happened in the dialog.
        viewModel.validateAccount()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating through the dark context gives the layout the dark theme; the base class
        // inflates only once, so only the first inflater is used.
        val darkInflater = LayoutInflater.from(mDarkContext)
        return super.onCreateView(darkInflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        applyStatusBarColor(mDarkContext)
        applyNavigationBarColor(mDarkContext)
    }

    override fun onStop() {
        // Restores the colors from the fragment's normal theme before stopping.
        applyStatusBarColor(requireContext())
        applyNavigationBarColor(requireContext())
        super.onStop()
    }

    // The state observer is bound to the fragment, so it is added once even if the view is recreated.
    private var stateObserverAdded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Hidden directly through ViewUtils because this class's visibility setters do nothing, so
        // the two setter calls below have no effect.
        ViewUtils.setInvisible(mLegal, true)
        ViewUtils.setInvisible(mSkip, true)
        setLoginVariantsVisible(false)
        setLegalAndSkipVisible(false)
        if (!stateObserverAdded) viewModel.getStateObserver().observe(this, object : Observer<States?> {
            override fun onChanged(states: States?) {
                when (states) {
                    States.onboarding -> observeOnboarding()
                    else -> {
                    }
                }
            }
        })
        stateObserverAdded = true
        // The base observers are registered after this one.
        super.onViewCreated(view, savedInstanceState)
    }

}

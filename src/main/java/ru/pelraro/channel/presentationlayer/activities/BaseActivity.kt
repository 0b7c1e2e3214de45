/*
 * Hosts the navigation host fragment and the shared player views, and makes them reachable through
 * PlayerHost for the screens inside. Player control state lives in StateEditor objects whose
 * apply() goes through applyState, which shows or hides the action bar and the in-app PiP widget.
 * Activity results go in turn to the Odnoklassniki SDK, the VK SDK and the view model, and only
 * one that none of them claims reaches super. Deeplinks arrive either from the deferred handler,
 * registered in onCreate and asked again in onStart, or from a new intent, and both paths end in
 * navigateToDeeplink for subclasses to fill in.
 */
package ru.pelraro.channel.presentationlayer.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.google.android.material.snackbar.Snackbar
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import org.koin.android.ext.android.inject
import ru.pelraro.channel.R
import ru.pelraro.channel.features.share.branch.DeferredDeeplinkHandler
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.objects.authorization.Account
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.presentationlayer.fragments.PlayerHost
import ru.pelraro.channel.presentationlayer.fragments.navigation.HostFragment
import ru.pelraro.channel.presentationlayer.models.AuthorizationBaseViewModel
import ru.pelraro.channel.presentationlayer.widgets.InAppPipWidget
import ru.pelraro.channel.presentationlayer.widgets.PlayerLayout
import ru.pelraro.channel.presentationlayer.widgets.PlayerWrapperWidget
import ru.pelraro.channel.presentationlayer.widgets.setVisible
import ru.ok.android.sdk.ContextOkListener
import ru.ok.android.sdk.Odnoklassniki
import kotlin.reflect.KClass

/**
 * clazz is handed to AbstractActivity, which presumably builds the VM from it.
 */
open class BaseActivity<VM : AuthorizationBaseViewModel>(clazz: KClass<VM>) :
        AbstractActivity<VM>(clazz),
        PlayerHost,
        DeferredDeeplinkHandler.DeeplinkListener {

    /**
     * Holds the orientation last returned by getOrientationFor; only updateOrientation writes it.
     */
    private var orientation: Int = 0

    /**
     * The cast fails if R.id.host is missing or is not a HostFragment, so first use must come
     * after the content view is set.
     */
    protected val mHost: HostFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.host) as HostFragment
    }

    protected val mNavigationController: NavController by lazy {
        mHost.navController
    }

    private val vkCallback = VkLoginCallback()

    /**
     * Portrait and landscape are two distinct StateEditor instances, so applying one never changes
     * the fields of the other.
     */
    override val portraitState: PlayerHost.ControlState = StateEditor()

    override val landscapeState: PlayerHost.ControlState = StateEditor()

    // The state applied last; screenState.apply() applies it again.
    protected var hostState: PlayerHost.ControlState = landscapeState
        /**
         * Until applyState runs for the first time, hostState is the landscape instance.
         */
        private set

    val screenState: PlayerHost.ControlState
        get() = hostState

    protected val defferedDeeplinkHandler: DeferredDeeplinkHandler by inject()

    val inAppPip: InAppPipWidget by lazy {
        // Lazy lookups like this one throw on first access if the id is not in the content view.
        findViewById<InAppPipWidget>(R.id.in_app_pip)!!
    }

    val playerLayout: PlayerLayout by lazy {
        // Inflated once with no parent; attaching it to a container is left to other code.
        inflateLayout(layoutInflater, null, R.layout.layout_player) as PlayerLayout
    }

    val landscapeContainer: ViewGroup by lazy {
        findViewById<ViewGroup>(R.id.landscape_container)!!
    }

    val fullscreenContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.fullscreen_container)!!
    }

    val landscapeLayout: PlayerWrapperWidget by lazy {
        findViewById<PlayerWrapperWidget>(R.id.layout_landscape)!!
    }

    override val rootLayout: FrameLayout
        get() = fullscreenContainer

    override val overlayContainer: ViewGroup
        get() = landscapeContainer

    override val playerLayout2: PlayerLayout
        get() = playerLayout

    override val inAppPipWidget: InAppPipWidget
        get() = inAppPip

    override val playerWrapperWidget: PlayerWrapperWidget
        get() = landscapeLayout

    protected val currentDestination
        get() = mHost.currentDestination

    override fun onViewClicked(id: Int) {
        // A click counts as handled only when the host finds a fragment for the id; otherwise it
        // is just logged.
        if (mHost.findHandlingFragment(id) == null) {
            logUnhandledClick(id)
        }
    }

    protected open fun logUnhandledClick(id: Int) {
        RemoteLogHolder.errorLn("MainActivity", "Nobody handle click for id: $id")
    }

    protected open fun updateOrientation(id: Int) {
        orientation = getOrientationFor(id)
        // requestedOrientation is assigned only when the value actually differs.
        if (orientation != requestedOrientation) {
            requestedOrientation = orientation
        }
    }

    protected open fun getOrientationFor(id: Int): Int {
        // Every id maps to portrait here; subclasses override this to vary it.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun providePipWidget(): InAppPipWidget {
        return inAppPip
    }

    fun providePlayerLayout(): PlayerLayout {
        return playerLayout
    }

    fun provideLandscapeLayout(): PlayerWrapperWidget {
        return landscapeLayout
    }

    fun provideState(): PlayerHost.ControlState {
        return hostState
    }

    fun provideLandscapeContainer(): ViewGroup {
        return landscapeContainer
    }

    fun provideFullscreenContainer(): FrameLayout {
        return fullscreenContainer
    }

    fun editState(): StateEditor {
        // Returns a detached copy of the current state: changing its fields does nothing until
        // apply() is called. For example, setting expanded to false and calling apply() hides the
        // action bar and makes the copy the new hostState.
        return StateEditor(provideState())
    }

    protected open fun applyState(state: PlayerHost.ControlState) {
        hostState = state
        when (hostState.expanded) {
            true -> supportActionBar?.show()
            false -> supportActionBar?.hide()
        }
        // PiP widget visibility follows the animating flag.
        providePipWidget().setVisible(hostState.animating)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Each branch is a check that returns true when that party consumed the result, so the
            // order decides who sees it first. In the OK listener the first lambda authorizes with
            // the token, the second only shows the message, and the third also tracks it.
            Odnoklassniki.of(this).isActivityRequestOAuth(requestCode) ->
                Odnoklassniki.of(this).onAuthActivityResult(requestCode, resultCode, data,
                        ContextOkListener(this, { _, token -> viewModel.authorize(token) },
                                { _, message -> showToast("$message") },
                                { _, message ->
                                    val text = "OK ERROR: $message"
                                    viewModel.trackScreen(text)
                                    showToast(text)
                                }))
            // Returns true for VK login results, after calling vkCallback.
            VK.onActivityResult(requestCode, resultCode, data, vkCallback) -> {
                // nop
            }
            viewModel.handleActivityResult(requestCode, resultCode, data) -> {
                // nop
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showSnackbar(message: CharSequence, duration: Int,
                              @StringRes actionRes: Int, action: View.OnClickListener) {
        val snackbar = Snackbar.make(findViewById<View>(android.R.id.content)!!, message, duration)
        // An actionRes of 0 means a snackbar with no action button.
        if (actionRes != 0) snackbar.setAction(actionRes, action)
        snackbar.show()
    }

    override fun onBackPressed() {
        // A fragment that handles back consumes it. Otherwise the navigation stack is popped, and
        // the default behaviour (finish) runs at the root, where nothing is left to go back to.
        if (mHost.findBackHandlingFragment() != null) return
        // A null previous entry means the stack is at its root; super also runs if popBackStack
        // pops nothing.
        if (mNavigationController.previousBackStackEntry == null || !mNavigationController.popBackStack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation
        defferedDeeplinkHandler.setListener(this)
        // Captured by the observer below so it survives between emissions.
        var previousAuthState: Boolean? = null
        viewModel.account.observe(this,
                Observer<Account> { account ->
                    if (previousAuthState == null) {
                        // The first emission only records the state. A later change restarts the
                        // activity only when it goes to not-success: true then false restarts,
                        // false then true just records.
                        previousAuthState = account.isSuccessState
                    }
                    if (previousAuthState != account.isSuccessState) {
                        previousAuthState = account.isSuccessState
                        if (!account.isSuccessState) {
                            restartActivity()
                        }
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player from the layout; this inflates playerLayout if it was never used.
        playerLayout.player.player = null
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent so later reads of intent see the new one.
        intent = newIntent
        defferedDeeplinkHandler.initSession(this)
        handleIntentDeeplink(newIntent)
    }

    override fun onStart() {
        super.onStart()
        defferedDeeplinkHandler.handleDeepLink(this)
    }

    override fun onDeeplink(deeplink: Deeplink) {
        navigateToDeeplink(deeplink)
    }

    protected open fun handleIntentDeeplink(newIntent: Intent) {
        val deeplink = parseDeeplink(newIntent) ?: return
        navigateToDeeplink(deeplink)
    }

    protected fun parseDeeplink(intent: Intent): Deeplink? {
        // An intent without a data URI carries no deeplink.
        val uri = intent.data ?: return null
        val appScheme = getString(R.string.app_deeplink_scheme)
        return Deeplink.fromUri(uri, appScheme)
    }

    /**
     * Does nothing here; subclasses decide where each deeplink leads.
     */
    protected open fun navigateToDeeplink(deeplink: Deeplink) {
    }

    protected open fun deeplinkTo(id: Int, args: Bundle? = null) {
        // Not launching destination from the beginning if it at top already
        val currentDestination = currentDestination
        // If the destination is already on top, it is popped first, so navigate recreates it
        // instead of stacking a second copy.
        if (currentDestination != null && currentDestination.destination?.id == id) {
            mNavigationController.popBackStack()
        }
        mNavigationController.navigate(id, args)
    }

    inner class StateEditor() : PlayerHost.ControlState() {

        /**
         * Copies both flags, so the new editor starts equal to the given state.
         */
        constructor(state: PlayerHost.ControlState) : this() {
            expanded = state.expanded
            animating = state.animating
        }

        override fun apply() {
            this@BaseActivity.applyState(this)
        }
    }

    /**
     * Passes a VK token to the view model, or tracks and toasts the error code.
     */
    inner class VkLoginCallback : VKAuthCallback {

        override fun onLogin(token: VKAccessToken) {
            viewModel.authorize(token)
        }

        override fun onLoginFailed(errorCode: Int) {
            val text = "VK ERROR: $errorCode"
            viewModel.trackScreen(text)
            showToast(text)
        }
    }

    companion object {

        fun openApp(context: Context) {
            val appScheme = context.getString(R.string.app_deeplink_scheme)
            // Opens the app through its own deeplink scheme with the authority "screen".
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.Builder().scheme(appScheme).authority("screen").build()))
        }

        /**
         * Opens the review prompt (destination review) over the current screen. The screen asks
         * while it is being created, inside the navigation that shows it: the prompt goes on top
         * once that navigation has put the screen on the back stack.
         */
        fun showBeggar(activity: android.app.Activity) {
            activity.window.decorView.post {
                androidx.navigation.Navigation.findNavController(activity, R.id.host).navigate(R.id.review)
            }
        }
    }
}

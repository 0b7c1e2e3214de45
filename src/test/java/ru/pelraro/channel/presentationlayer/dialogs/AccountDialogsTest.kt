/*
 * Robolectric tests that open the sign-in dialog and the maths captcha under a navigation host and
 * check what each reports to a listening Host fragment. start() brings up the stub server, the
 * app's services and a fresh Koin context before every test, and stop() ends them afterwards.
 * show() adds a dialog to the navigation host's child fragment manager and drains the main looper.
 * find() and type() then drive the dialog's views, and the Host's fields record each callback for
 * the assertions.
 */
package ru.pelraro.channel.presentationlayer.dialogs

import ru.pelraro.channel.testing.hostScreen
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import ru.pelraro.channel.businesslayer.handlers.SoftwareKeyboardHandler
import ru.pelraro.channel.businesslayer.managers.SystemManager
import ru.pelraro.channel.businesslayer.providers.LoginProvider
import ru.pelraro.channel.businesslayer.providers.ThemesProvider
import ru.pelraro.channel.features.pincode.getPincodeModule
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.models.LoginViewModel
import stubs.server.StubServer

/**
 * The sign-in and kids-mode dialogs hosted the way AccountFragment and MainActivity host them: as children of a
 * screen that listens to them, with the "flow" argument in the form each caller puts it.
 */
// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountDialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var navHost: Fragment
    private lateinit var host: Host

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        // Koin's context is global, so stop() must end it, or the next test's startKoin fails
        // because one is already running; the inline module adds the providers and LoginViewModel
        // beside the shared modules.
        startKoin {
            androidContext(app)
            modules(accountModule, getPincodeModule(), appDefinitions(app), module {
                single { ThemesProvider() }
                single { SystemManager(get(), SoftwareKeyboardHandler(get())) }
                single { LoginProvider(namedStore("LoginProvider")) }
                viewModel { LoginViewModel() }
            })
        }
        // The dialogs look for their listener among the navigation host's children, beside them.
        host = Host()
        navHost = hostScreen(host, "account")
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    @Test
    fun loginDialogStartsMailSignInAndOpensBothLegalLinks() {
        val dialog = show(LoginDialog(), null)
        find<View>(dialog, R.id.mail_login).performClick()
        assertTrue(host.mailLogin)

        val legal = find<TextView>(dialog, R.id.legal).text as Spanned
        // Each clickable span of the legal text is clicked in turn, and the Intent it starts is
        // popped from the application shadow's queue; that Intent's data is the URL opened.
        val opened = legal.getSpans(0, legal.length, ClickableSpan::class.java).map {
            it.onClick(find(dialog, R.id.legal))
            shadowOf(app).nextStartedActivity.data.toString()
        }
        // The set ignores span order, and the size check adds that there are exactly two spans,
        // which between them open both URLs.
        assertEquals(setOf(app.getString(R.string.terms_url), app.getString(R.string.privacy_url)), opened.toSet())
        assertEquals(2, opened.size)

        find<View>(dialog, R.id.cancel_action).performClick()
        // Drains the looper so the dismissal has reached Host before the flag is read.
        idle()
        assertTrue(host.loginDismissed)
    }

    @Test
    fun captchaTakesOnlyTheRightAnswer() {
        // The flow goes in as the "flow" argument and must come back unchanged through
        // onFlowSelected.
        val dialog = show(CaptchaMathDialog(), bundleOf("flow" to Flows.CHILD_MODE))
        val question = find<TextView>(dialog, R.id.math).text.toString()
        // A question such as "3 + 4 * 5=" loses its "=" and splits on both operators into [3, 4,
        // 5]; multiplication binds first, so the answer is 3 + 4 * 5 = 23.
        val (a, b, c) = question.removeSuffix("=").split(" + ", " * ").map { it.toInt() }
        // For the answer 23 the wrong entry below is "100": a first digit unlike the answer's,
        // then one zero for each digit of the answer.
        val answer = "${a + b * c}"

        // one digit too many, the first one wrong: the error comes with the last key
        type(dialog, (if (answer[0] == '1') "2" else "1") + "0".repeat(answer.length))
        assertEquals(View.VISIBLE, find<View>(dialog, ViewIds.error).visibility)
        assertNull(host.captcha)
        // Advances the paused main looper by 2 s, so any work the wrong entry scheduled with a
        // delay has run before the right answer is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        type(dialog, answer)
        assertEquals(Flows.CHILD_MODE, host.captcha)
    }

    /**
     * Sets the arguments first; commitNow then adds the dialog untagged and at once, and idle()
     * runs whatever its start-up posted.
     */
    private fun <D : DialogFragment> show(dialog: D, args: Bundle?): D {
        dialog.arguments = args
        navHost.childFragmentManager.beginTransaction().add(dialog, null).commitNow()
        idle()
        return dialog
    }

    /**
     * Each digit minus '0' is its index into keys, so '7' presses button_7, and any other
     * character falls outside the array; the looper drains after every press so each key is
     * handled before the next.
     */
    private fun type(dialog: DialogFragment, digits: String) {
        val keys = intArrayOf(ViewIds.button_0, ViewIds.button_1, ViewIds.button_2, ViewIds.button_3, ViewIds.button_4,
            ViewIds.button_5, ViewIds.button_6, ViewIds.button_7, ViewIds.button_8, ViewIds.button_9)
        digits.forEach {
            find<View>(dialog, keys[it - '0']).performClick()
            idle()
        }
    }

    /**
     * Throws instead of returning null when the dialog has no view or lacks the id.
     */
    private fun <V : View> find(dialog: DialogFragment, id: Int): V = dialog.requireView().findViewById<V>(id)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Stands where AccountFragment and MainActivity stand: it hears the dialogs. */
    class Host : Fragment(), DismissListenerRegistry, CaptchaMathDialog.IListener, LoginDialog.IListener {
        // Host only records callbacks: these fields hold what the dialogs reported, and the
        // dismiss-listener methods do nothing.
        var mailLogin = false
        var loginDismissed = false
        var captcha: Flows? = null

        override fun onFlowSelected(flow: Flows) {
            captcha = flow
        }

        override fun onMailLoginClicked() {
            mailLogin = true
        }

        override fun onDialogDismissed() {
            loginDismissed = true
        }

        override fun addDismissListener(listener: DismissibleDialog) {}
        override fun removeDismissListener(listener: DismissibleDialog) {}
    }
}

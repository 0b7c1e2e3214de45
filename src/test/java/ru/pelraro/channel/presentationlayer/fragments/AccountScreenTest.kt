/*
 * End-to-end Robolectric tests of the account screen that launch MainActivity against the stub
 * server and drive it through its views, dialogs and activity results. The launch, sign-in and
 * waiting helpers come from the testing package, and stopMain() ends the run after each test. The
 * helpers here find the navigation host and wait for a resumed screen or a dialog with a view.
 * They also press digits on PIN and captcha keypads and complete the OK sign-in round trip. The
 * tests cover the signed-in screen's galleries, switches and logout, OK sign-in from a signed-out
 * start, entering and leaving kids mode behind a PIN, and resetting a forgotten PIN through the
 * maths captcha.
 */
package ru.pelraro.channel.presentationlayer.fragments

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import ru.ok.android.sdk.OkAuthActivity
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.businesslayer.providers.CodeValidator
import ru.pelraro.channel.datalayer.ClientContext
import ru.pelraro.channel.objects.authorization.Profile
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.features.pincode.DrawableIds
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.activities.MainActivity
import ru.pelraro.channel.presentationlayer.adapters.PlaylistAdapter
import ru.pelraro.channel.presentationlayer.dialogs.CaptchaMathDialog
import ru.pelraro.channel.presentationlayer.dialogs.LoginDialog
import ru.pelraro.channel.presentationlayer.dialogs.PincodeConfirmDialog
import ru.pelraro.channel.presentationlayer.dialogs.PincodeResetDialog
import ru.pelraro.channel.presentationlayer.dialogs.ProfileConfigurationDialog
import ru.pelraro.channel.presentationlayer.dialogs.VideoListDialog
import ru.pelraro.channel.testing.awaitDestination
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.signInReturningViewer
import ru.pelraro.channel.testing.stopMain
import ru.pelraro.channel.testing.screenshot
import stubs.server.StubServer

/**
 * The account screen from the start: a later launch, signed in with mail, opened by the
 * account link as the splash routes it; OK sign-in from the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountScreenTest {

    @After
    fun stop() = stopMain()

    /**
     * A getter, so each use reads the Koin context current at that moment and not one looked up
     * when the test instance was built.
     */
    private val koin get() = KoinContextHandler.get()

    /** A returning viewer signed in with mail, with a second video in the history. */
    private fun signIn(): AccountManager = signInReturningViewer().also {
        // Records a viewing of video 101 for the signed-in account; the first test then expects
        // 101 at the head of the history.
        post("/api/v2/collect", """{"events":[{"type":"video_time","video":{"id":101},"timestamp":2}]}""")
    }

    /** The stub keeps a favourite or a view for the account whose token the request carries. */
    private fun post(path: String, body: String) {
        // StubServer.start() supplies the base URL the request is built on.
        val connection = URL(StubServer.start().base + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // The token header makes the stub file the record under the signed-in account, so a
        // sign-in must come first or token!! throws.
        connection.setRequestProperty("X-Client-Authorization-Token", koin.get<ClientContext>().token!!.value)
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Any status but 200 fails here, not later at a missing list entry.
        assertEquals(200, connection.responseCode)
    }

    /**
     * The activity's NavHostFragment; every screen and dialog below is looked up among its
     * children.
     */
    private fun host(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.host) as NavHostFragment

    private fun account(controller: ActivityController<MainActivity>): AccountFragment {
        // A screen counts as ready only once resumed; 30 s allows for a full launch.
        awaitMain("the account screen", 30_000) {
            host(controller.get()).childFragmentManager.fragments.any { it is AccountFragment && it.isResumed }
        }
        // Taking the resumed instance and not simply the first matters when more than one
        // AccountFragment is in the list.
        return host(controller.get()).childFragmentManager.fragments.filterIsInstance<AccountFragment>().first { it.isResumed }
    }

    private fun home(controller: ActivityController<MainActivity>): VideoFragment {
        awaitMain("home", 30_000) {
            host(controller.get()).childFragmentManager.fragments.any { it is VideoFragment && it.isResumed }
        }
        return host(controller.get()).childFragmentManager.fragments.filterIsInstance<VideoFragment>().first()
    }

    /**
     * reified lets the wait filter by dialog type; a dialog counts once its view exists, so
     * callers can look up its views at once.
     */
    private inline fun <reified D : DialogFragment> dialog(controller: ActivityController<MainActivity>): D {
        awaitMain("${D::class.simpleName}") {
            host(controller.get()).childFragmentManager.fragments.filterIsInstance<D>().firstOrNull()?.view != null
        }
        return host(controller.get()).childFragmentManager.fragments.filterIsInstance<D>().first()
    }

    /**
     * Each digit minus '0' indexes keys, and the looper drains after each press so every key is
     * handled before the next.
     */
    private fun type(dialog: DialogFragment, digits: String) {
        val keys = intArrayOf(ViewIds.button_0, ViewIds.button_1, ViewIds.button_2, ViewIds.button_3, ViewIds.button_4,
            ViewIds.button_5, ViewIds.button_6, ViewIds.button_7, ViewIds.button_8, ViewIds.button_9)
        digits.forEach {
            dialog.requireView().findViewById<View>(keys[it - '0'])!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * The theme resource id the activity was given, read from its Robolectric shadow and compared
     * with the AppTheme styles below.
     */
    private fun theme(controller: ActivityController<MainActivity>) = shadowOf(controller.get()).callGetThemeResId()

    /** A first launch, on the sign-in offer (the login dialog). */
    private fun offer(): ActivityController<MainActivity> = launchMain().also { controller ->
        awaitMain("the sign-in offer", 20_000) { host(controller.get()).navController.currentDestination?.id == R.id.login }
    }

    /** The OK stand-in's sign-in page that [activity] started, and its answer (a session from the stub) back. */
    private fun okSignIn(activity: MainActivity) {
        // The OK button started the sign-in page for a result; popping that request gives the
        // intent to build the page from.
        val request = shadowOf(activity).nextStartedActivityForResult
        val page = Robolectric.buildActivity(OkAuthActivity::class.java, request.intent).create().get()
        // The page is done once it is finishing, with its result set.
        awaitMain("OK's session") { page.isFinishing }
        // Hands the page's result code and intent back to MainActivity as the answer to the
        // original request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    /** The account screen's title: the signed-in user's name. */
    private fun title(view: View) = listOf(R.id.title_line_1, R.id.title_line_2).joinToString(" ") { view.findViewById<TextView>(it)!!.text }

    @Test
    fun signedInTheStubsListsShowEachSwitchChangesItsOwnSettingAndLogoutSignsOut() {
        val accounts = signIn()
        post("/api/v2/favorites/add", """{"items":[{"id":102,"type":"video"}]}""")
        // A deep link straight to the account screen, already signed in by signIn().
        val controller = launchMain(Uri.parse("channel://screen/account"))
        val view = account(controller).requireView()
        fun gallery(id: Int) = view.findViewById<View>(id)!!
        fun items(id: Int) = (gallery(id).findViewById<RecyclerView>(R.id.recycler)!!.adapter as PlaylistAdapter)
            .currentList.map { (it as PlaylistItem).contentId }
        // Only the history is waited for; the favourites check below runs straight after.
        awaitMain("both galleries") { gallery(R.id.history_gallery).isShown && items(R.id.history_gallery).size == 2 }
        assertEquals(listOf(102L), items(R.id.favourite_gallery))
        assertTrue(gallery(R.id.favourite_gallery).isShown)
        // newest first
        assertEquals(listOf(101L, 104L), items(R.id.history_gallery))
        // While signed in, the sign-in plate stays hidden.
        assertFalse(view.findViewById<View>(R.id.login_plate)!!.isShown)
        val root = controller.get().window.decorView
        screenshot(root, "account")

        // "see all" lists the history; the terms open in the browser
        gallery(R.id.history_gallery).findViewById<View>(ViewIds.action)!!.performClick()
        val list = dialog<VideoListDialog>(controller)
        // "See all" lists the same two history items.
        assertEquals(2, list.requireView().findViewById<RecyclerView>(R.id.recycler)!!.adapter!!.itemCount)
        list.dismiss()
        view.findViewById<View>(R.id.terms)!!.performClick()
        assertEquals(controller.get().getString(R.string.terms_url), shadowOf(controller.get()).nextStartedActivity.data.toString())

        // push (its gate), age restriction, picture-in-picture
        fun settings() = listOf(accounts.isPushEnabled(), accounts.dataProviderAccessor.state(), accounts.pushProvider.state())
        assertEquals(listOf(true, true, true), settings())
        // settings() is re-read on every call, so each wait sees changes as they land; each press
        // turns one more value false, giving [false, true, true], then [false, false, true], then
        // all false, which shows that each switch changes only its own setting.
        val expected = listOf(listOf(false, true, true), listOf(false, false, true), listOf(false, false, false))
        listOf(R.id.push_switch, R.id.age_restriction_switch, R.id.picture_in_picture_switch).forEachIndexed { i, id ->
            view.findViewById<View>(id)!!.performClick()
            awaitMain("the setting of switch $i") { settings() == expected[i] }
        }

        view.findViewById<View>(R.id.logout)!!.performClick()
        // the app starts again, signed out
        awaitMain("the restart") { controller.get().isFinishing }
        assertFalse(accounts.getAccount().isSuccessState)
        // The next activity started is a fresh MainActivity, signed out.
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun okSignInFromTheAccountScreenShowsTheOkUserAndLogoutSignsOut() {
        // the offer skipped, home's profile button opens the account screen
        val controller = offer()
        // Cancelling the sign-in offer, with the button found through the dialog window's decor
        // view, leads to home.
        dialog<LoginDialog>(controller).requireDialog().window!!.decorView.findViewById<View>(R.id.cancel_action)!!.performClick()
        awaitDestination(controller.get(), R.id.home)
        home(controller).requireView().findViewById<View>(R.id.profile)!!.performClick()
        val view = account(controller).requireView()
        // Signed out, the screen shows the sign-in plate with its OK button.
        awaitMain("the sign-in plate") { view.findViewById<View>(R.id.login_plate)!!.isShown }
        view.findViewById<View>(R.id.ok)!!.performClick()
        okSignIn(controller.get())
        // The name of the OK user the stub's session belongs to must appear, and the plate must
        // go.
        awaitMain("the OK user's name") { title(view) == "Участник OK 1" && !view.findViewById<View>(R.id.login_plate)!!.isShown }
        // The stored token names the OK provider.
        assertEquals(ClientContext.Providers.ok.name, koin.get<ClientContext>().token!!.provider)
        view.findViewById<View>(R.id.logout)!!.performClick()
        awaitMain("the restart") { controller.get().isFinishing }
        assertFalse(koin.get<AccountManager>().getAccount().isSuccessState)
    }

    @Test
    fun kidsModeOfAge7WithPin1234TakesTheKidsThemeAndLeavingItAsksThePin() {
        signIn()
        val controller = launchMain(Uri.parse("channel://screen/account"))
        // Before kids mode the activity has the default day-night theme.
        assertEquals(R.style.AppTheme_Default_DayNight, theme(controller))
        account(controller).requireView().findViewById<View>(R.id.mode_plate)!!.performClick()
        // Confirming the profile set-up leads on to PIN entry.
        dialog<ProfileConfigurationDialog>(controller).requireView().findViewById<View>(ViewIds.positive_button)!!.performClick()
        val reset = dialog<PincodeResetDialog>(controller)
        // the flow as AccountFragment puts it picks the kids caption
        assertEquals(controller.get().getString(R.string.caption_pincode_child_mode),
            reset.requireView().findViewById<TextView>(ViewIds.subtitle)!!.text)
        // The new PIN is typed in twice before the kids theme is awaited.
        type(reset, "1234")
        type(reset, "1234")
        awaitMain("the kids theme") { theme(controller) == R.style.AppTheme_Kids_DayNight }
        // The profile after the switch must be a kid's, aged 7.
        val profile = koin.get<AccountManager>().profileState.state()
        assertTrue(profile.isKid && profile.age == 7)

        // home hides search; its profile button asks for the PIN: a wrong one shakes and stays, 1234 opens the account
        account(controller).requireView().findViewById<View>(R.id.close)!!.performClick()
        val home = home(controller).requireView()
        // In kids mode home's search is not shown.
        assertNotEquals(View.VISIBLE, home.findViewById<View>(R.id.search)!!.visibility)
        home.findViewById<View>(R.id.profile)!!.performClick()
        val confirm = dialog<PincodeConfirmDialog>(controller)
        type(confirm, "1111")
        // the error stays shown, and the shake's end clears the cells for another try
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, confirm.requireView().findViewById<View>(ViewIds.error)!!.visibility)
        val pin = confirm.requireView().findViewById<ViewGroup>(R.id.pincode)!!
        // The four cells' background ids reduce to a single distinct value only when all four
        // match, so the list equals [ic_cell_empty] only when every cell is empty.
        assertEquals(listOf(DrawableIds.ic_cell_empty), (0 until 4).map { shadowOf(pin.getChildAt(it).background).createdFromResId }.distinct())
        assertTrue(confirm.isAdded)
        // After a wrong PIN, navigation stays on the confirm dialog.
        assertEquals(R.id.pincode_confirm_dialog, host(controller.get()).navController.currentDestination?.id)
        type(confirm, "1234")
        // The right PIN closes the dialog and navigates on to the account screen.
        awaitMain("the account") { !confirm.isAdded && host(controller.get()).navController.currentDestination?.id == R.id.account }

        account(controller).requireView().findViewById<View>(R.id.mode_plate)!!.performClick()
        // No PIN is typed here: pressing the plate again is enough to bring back the default
        // theme.
        awaitMain("the main theme") { theme(controller) == R.style.AppTheme_Default_DayNight }
        assertFalse(koin.get<AccountManager>().profileState.state().isKid)
    }

    @Test
    fun aForgottenPinIsResetBehindTheMathsCaptcha() {
        // Starts in kids mode: a kid profile aged 7 without search, with 1234 stored as the PIN
        // the user has forgotten.
        signIn().setProfile(Profile.create("kid", "kid", -2L, age = 7, searchAvailable = false))
        koin.get<CodeValidator>().store("1234")
        val controller = launchMain()
        home(controller).requireView().findViewById<View>(R.id.profile)!!.performClick()
        dialog<PincodeConfirmDialog>(controller).requireView().findViewById<View>(R.id.reset)!!.performClick()
        val captcha = dialog<CaptchaMathDialog>(controller)
        // Same parsing as in the dialog test: "a + b * c=" is answered with a + b * c,
        // multiplication first.
        val (a, b, c) = captcha.requireView().findViewById<TextView>(R.id.math)!!.text.removeSuffix("=").split(" + ", " * ").map { it.toInt() }
        type(captcha, "${a + b * c}")
        val reset = dialog<PincodeResetDialog>(controller)
        type(reset, "5678")
        type(reset, "5678")
        awaitMain("the account") { !reset.isAdded && host(controller.get()).navController.currentDestination?.id == R.id.account }
        // The validator now accepts the new PIN.
        assertTrue(koin.get<CodeValidator>().validate("5678"))
    }
}

/*
 * Runs sharing and deferred deep-link flows through the app under Robolectric, with Branch's HTTP
 * calls going to the stub server. Setup grants the network permissions and points the Branch
 * instance at the stub. Each test launches the app, finds fragments and views through the nav host
 * and view tree, clicks them and polls on the main thread, and teardown calls stopMain. The share
 * test reads the shared link's redirect target without following it. The deep-link test first
 * creates and clicks a link on the stub, then signs in and checks that the start lands on channel
 * 11.
 */
package ru.pelraro.channel.features.share

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import io.branch.referral.Branch
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.managers.MediaManager
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.presentationlayer.dialogs.VideoActionsContextDialog
import ru.pelraro.channel.presentationlayer.fragments.ChannelVideoFragment
import ru.pelraro.channel.presentationlayer.fragments.VideoFragment
import ru.pelraro.channel.presentationlayer.widgets.SimpleMenuItemWidget
import ru.pelraro.channel.testing.awaitDestination
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.launchHome
import ru.pelraro.channel.testing.launchMain
import ru.pelraro.channel.testing.navHost
import ru.pelraro.channel.testing.signInReturningViewer
import ru.pelraro.channel.testing.stopMain
import stubs.server.BranchPlainHttp
import stubs.server.StubServer

/**
 * Sharing and deferred deep links from the start, with Branch's server standing on the
 * stub (BranchApi, reached through BranchPlainHttp): a video shared from home's context menu goes to
 * the system chooser as a link to the video's page; a link clicked before the app was opened leads
 * the next start to its screen.
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started as the object is built, so its base URL is ready when setup points Branch at it.
     */
    private val server = StubServer.start()

    @Before
    fun start() {
        // as at install, the manifest's normal permissions are granted
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE)
        // the Application's Branch, on the stub
        Branch.getInstance().setBranchRemoteInterface(BranchPlainHttp(server.base))
    }

    @After
    fun stop() = stopMain()

    /**
     * Depth first, each view before its children; every call appends to the same list, which is
     * returned.
     */
    private fun <T : View> collect(view: View, type: Class<T>, into: MutableList<T> = mutableListOf()): List<T> {
        if (type.isInstance(view)) into += type.cast(view)!!
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { collect(group.getChildAt(it), type, into) } }
        return into
    }

    @Test
    fun aVideoSharedFromHomeGoesToTheChooserAsALinkToItsPage() {
        // an app that takes text to send
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), ResolveInfo().apply {
            // Registers one activity for plain-text ACTION_SEND so the share has a target to
            // resolve.
            activityInfo = ActivityInfo().apply { packageName = "messenger"; name = "messenger.Send" }
        })
        val activity = launchHome().get()
        // The playing item; its contentId must appear in the shared page's path.
        val item = KoinContextHandler.get().get<MediaManager>().playlist.getCurrentItem()!!
        val home = navHost(activity).childFragmentManager.fragments.filterIsInstance<VideoFragment>().first()
        home.requireView().findViewById<View>(R.id.video_context_menu)!!.performClick()
        awaitMain("the context menu") { navHost(activity).childFragmentManager.fragments.any { it is VideoActionsContextDialog && it.isResumed } }
        val menu = navHost(activity).childFragmentManager.fragments.filterIsInstance<VideoActionsContextDialog>().first()
        // first throws if no menu item carries the share caption.
        collect(menu.requireView(), SimpleMenuItemWidget::class.java)
            .first { it.title.text == activity.getString(R.string.caption_menu_video_share) }.performClick()

        var chooser: Intent? = null
        awaitMain("the chooser; the stub heard ${server.log}", 20_000) {
            // nextStartedActivity removes what it returns, so the first non-null intent is kept
            // and not read again.
            chooser = chooser ?: shadowOf(activity).nextStartedActivity
            chooser != null
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the send intent, whose text is the link.
        val link = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val open = URL(link).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header can be read.
        open.instanceFollowRedirects = false
        assertEquals(302, open.responseCode)
        val page = Uri.parse(open.getHeaderField("Location"))
        // The Location path is watch followed by the item's content id.
        assertEquals(listOf("watch", "${item.contentId}"), page.pathSegments)
        assertEquals(app.getString(R.string.share_view_mode), page.getQueryParameter("viewMode"))
    }

    @Test
    fun aLinkClickedBeforeTheStartOpensItsChannel() {
        // a channel's link, made and clicked on another device
        val made = URL(server.base + "/v1/url").openConnection() as HttpURLConnection
        // A POST to the stub's link endpoint creates the link.
        made.requestMethod = "POST"
        made.doOutput = true
        // ${'$'} puts a literal dollar sign in the raw string, so the key is $deeplink_path.
        made.outputStream.use { it.write("""{"data":{"${'$'}deeplink_path":"${Deeplink.channelPath(11)}"}}""".toByteArray()) }
        // The created link is the url field of the reply.
        val link = com.google.gson.JsonParser().parse(made.inputStream.reader()).asJsonObject.get("url").asString
        (URL(link).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }.responseCode

        signInReturningViewer()
        val activity = launchMain().get()
        // The start must reach the channel destination.
        awaitDestination(activity, R.id.channel)
        awaitMain("the channel screen") { navHost(activity).childFragmentManager.fragments.any { it is ChannelVideoFragment && it.isResumed } }
        // Polls the channel the MediaManager exposes until it is 11, the id the link was made for.
        awaitMain("channel 11 playing", 20_000) { KoinContextHandler.get().get<MediaManager>().getChannelData().value?.id == 11L }
    }
}

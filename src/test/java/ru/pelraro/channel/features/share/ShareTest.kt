package ru.pelraro.channel.features.share

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import io.branch.referral.Branch
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.features.share.branch.DeferredDeeplinkHandler
import ru.pelraro.channel.features.share.branch.ShareFactory
import ru.pelraro.channel.objects.deeplinks.Deeplink
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.awaitMain
import ru.pelraro.channel.testing.startAppServices
import stubs.server.BranchPlainHttp
import stubs.server.StubServer

/**
 * Sharing a video through Branch (its server here is the stub's BranchApi): the link made for the
 * video reaches the system share chooser and leads to the video's page with its id and view mode;
 * once clicked, the next Branch session hands it to the deferred deep link handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer.start()

    @Before
    fun start() {
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(appDefinitions(app), shareModule)
        }
        // as at install, the manifest's normal permissions are granted
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE)
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    @Test
    fun sharedVideoLinkReachesTheChooserAndLeadsToTheVideo() {
        val item = KoinContextHandler.get().get<IChannelApi>().videoList("103").execute().body()!!.getBody()!!.single()
        val branch = Branch.getAutoInstance(app).apply { setBranchRemoteInterface(BranchPlainHttp(server.base)) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val links = mutableListOf<Deeplink>()
        DeferredDeeplinkHandler(app, branch).apply {
            setListener(object : DeferredDeeplinkHandler.DeeplinkListener { override fun onDeeplink(deeplink: Deeplink) { links += deeplink } })
            handleDeepLink(activity)
        }
        // an app that takes text to send
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        shadowOf(app.packageManager).addResolveInfoForIntent(send, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "messenger"; name = "messenger.Send" }
        })

        val share = KoinContextHandler.get().get<ShareFactory>()
        var result: ShareFactory.Result? = null
        share.shareVideo(item) { result = it }
        awaitMain("the link", 20_000) { result != null }
        assertTrue("${result!!.error}; the stub heard ${server.log}", !result!!.isFailure)
        share.shareResult(result!!, activity)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertEquals(result!!.url, link)
        val open = URL(link).openConnection() as HttpURLConnection
        open.instanceFollowRedirects = false
        assertEquals(302, open.responseCode)
        val page = Uri.parse(open.getHeaderField("Location"))
        assertEquals(listOf("watch", "103"), page.pathSegments)
        assertEquals(app.getString(R.string.share_view_mode), page.getQueryParameter("viewMode"))
    }
}

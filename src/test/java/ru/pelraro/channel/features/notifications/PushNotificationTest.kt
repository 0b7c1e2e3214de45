/*
 * Drives push and in-app messages end to end under Robolectric: each test builds a RemoteMessage,
 * hands it to a freshly created MessagingService, then polls until a posted notification, a status
 * recorded by the stub notify server or a started landing activity appears. The stub server starts
 * when the test object is built. Setup then resets the notify library, starts app services and
 * Koin, configures the NotificationManager and reads the analytics instance id. The push payloads
 * carry that id, and the server's push statuses are keyed by it. Teardown stops Koin and the
 * server and resets the library again.
 */
package ru.pelraro.channel.features.notifications

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.events.NotificationFactory
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import ru.pelraro.channel.R
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.freshNotifyLibrary
import ru.pelraro.channel.testing.screenshot
import ru.pelraro.channel.testing.startAppServices
import ru.pelraro.channel.businesslayer.managers.AccountManager
import ru.pelraro.channel.features.notifications.businesslayer.managers.NotificationManager
import ru.pelraro.channel.features.notifications.businesslayer.managers.notifications.MessagingService
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.libnotify.ui.activities.NewImageAndTextActivity
import stubs.server.StubServer

/**
 * Pushes from FCM through the app's notifications module (index) and the notify library, against
 * the stub notify server. The definitions the module needs from modules not yet in the build
 * (handheldModule, Index.kt) are made here the way those modules make them.
 */
// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushNotificationTest {
    /**
     * The Robolectric application, used as Koin's context and as the source of the sender id and
     * the notify preferences.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer.start()
    /**
     * Typed view of the stub's notify endpoints; the tests read its pushStatuses and change its
     * config and inApps.
     */
    private val notify = server.api<stubs.server.NotifyApi>()
    /**
     * Set in setup after NotificationManager is configured; push payloads embed it, and
     * pushStatuses is looked up by it.
     */
    private lateinit var instanceId: String
    /**
     * A getter, so each read asks the shadowed system NotificationManager for everything posted so
     * far, not a snapshot.
     */
    private val notifications get() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications

    @Before
    fun start() {
        freshNotifyLibrary()
        startAppServices(app)
        startKoin {
            androidContext(app)
            modules(index, accountModule, appDefinitions(app), module {
            })
        }
        // as the app's start (AbstractAssembly.onPostInitialize) does
        KoinContextHandler.get().get<NotificationManager>().configure()
        // Read after configure; each push's instance_id must match it for the status checks to
        // find their entries under this key.
        instanceId = NotificationFactory.getAnalytics(app).instanceId
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
        freshNotifyLibrary()
    }

    /**
     * Waits until the condition holds. Delays on the library's worker run on Robolectric's clock,
     * moved by stepMs each 20 ms; its first registration waits 30 s of real time (System.nanoTime).
     */
    private fun await(what: String, seconds: Int = 20, stepMs: Long = 0, condition: () -> Boolean) {
        // The deadline is wall-clock time, so advancing Robolectric's clock does not shorten it;
        // with seconds = 60 and a 20 ms sleep per round there are at most about 3000 rounds, which
        // with stepMs = 200 move the simulated clock by up to about 600 s.
        val end = System.currentTimeMillis() + seconds * 1000L
        // The condition is checked before any waiting, so one that already holds returns at once.
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            if (stepMs > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs))
            // Runs every main-looper task that is due, including those the clock step just made
            // due.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Wraps any raw JSON as a message from the configured sender id, for payloads other than the
     * standard push.
     */
    private fun fromServer(json: String) = RemoteMessage(Bundle().apply {
        putString("from", app.getString(R.string.libnotify_server_id)); putString("data", json) })

    /** A NOTIFICATION push as the notify server sends it: the payload under "data". */
    private fun push(id: String, from: String = app.getString(R.string.libnotify_server_id)): RemoteMessage {
        // Served by the stub, so both the toast's big picture and the landing image come from it.
        val image = "${server.base}/notify/images/season.png"
        // push_status_required is 1, so a delivery status is expected at the stub; the toast and
        // its first button lead to the season landing, an activity template with two buttons.
        val payload = """{"type":"notification","metadata":{"push_id":"$id"},"push_status_required":1,
            "instance_id":"$instanceId","notification":{
              "toast":{"title":"Новый сезон","content":"Первая серия уже вышла","big_image_url":"$image","landing":"season",
                "buttons":[{"text":"Смотреть","landing":"season"},{"text":"Позже","landing":"dismiss"}]},
              "landing":{"season":{"type":"activity","activity":{
                "template":{"title":"Сезон 2","content":"Все серии второго сезона","image_url":"$image"},
                "buttons":[{"text":"Открыть","landing":"open_main"},{"text":"Закрыть","landing":"dismiss"}]}}}}}"""
        // from defaults to the configured sender id; the drop test passes a different one.
        return RemoteMessage(Bundle().apply { putString("from", from); putString("data", payload) })
    }

    /**
     * A new service is built and created for each message, and onMessageReceived is called on it
     * directly.
     */
    private fun deliver(message: RemoteMessage) =
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(message)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // for the screenshot
    fun notificationPushIsShownAndOpensItsLanding() {
        deliver(push("push-1"))

        // Polling covers a notification posted after deliver returns.
        await("the notification") { notifications.isNotEmpty() }
        // single() also fails if more than one notification was posted.
        val shown = notifications.single()
        assertEquals("Новый сезон", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Первая серия уже вышла", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Смотреть", "Позже"), shown.actions.map { it.title.toString() })
        // EXTRA_PICTURE is set by a big-picture style, so this checks that the image from
        // big_image_url was used.
        assertNotNull("the big picture", shown.extras.get(Notification.EXTRA_PICTURE))
        // Statuses reach the stub over HTTP, so they are polled separately from the notification.
        await("the Delivered status") {
            notify.pushStatuses[instanceId].orEmpty().any { it.get("status").asString == "Delivered" }
        }
        // single() shows that exactly one status was recorded for this instance, and it names this
        // push.
        assertEquals("push-1", notify.pushStatuses.getValue(instanceId).single()
            .getAsJsonObject("metadata").get("push_id").asString)

        // a tap on the notification
        shown.contentIntent.send()
        // Sending the content intent starts an activity that the shadow application records; peek
        // leaves it queued for the next line.
        await("the landing started") { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue as it returns it.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NewImageAndTextActivity::class.java.name, started.component!!.className)
        // The recorded intent is replayed into a real activity so its views can be read.
        val landing = Robolectric.buildActivity(NewImageAndTextActivity::class.java, started).setup().get()
        fun text(name: String) = landing.findViewById<TextView>(
            landing.resources.getIdentifier(name, "id", app.packageName))?.text?.toString()
        // The title may be filled after setup, so it is polled.
        await("the landing rendered") { text("titleTextView") == "Сезон 2" }
        assertEquals("Все серии второго сезона", text("richTextView"))
        assertEquals(listOf("Открыть", "Закрыть"), listOf(text("button0"), text("button1")))
        // the slot that the message leaves empty is not shown
        assertEquals(listOf(true, true, false), shownButtons(landing))
        // Half a second of main-looper time runs pending layout and drawing before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // a frame laid out
        screenshot(landing.window.decorView, "push-landing")
    }

    /**
     * Maps slots 0 to 2 to their visibility; !! fails the test if a slot's id is missing from the
     * layout.
     */
    private fun shownButtons(landing: Activity) = (0..2).map {
        landing.findViewById<View>(landing.resources.getIdentifier("button$it", "id", app.packageName))!!.isShown }

    @Test
    fun theLockScreenVersionOfAPushShowsOnlyItsPublicText() {
        // The private title, content and big_content differ from the public_ fields, so each
        // assertion below shows which set a version used.
        deliver(fromServer("""{"type":"notification","metadata":{"push_id":"push-private"},"instance_id":"$instanceId",
            "notification":{"toast":{"title":"Сообщение от Ивана","content":"Код входа 1234","big_content":"Код входа 1234, никому не говорите",
              "public_title":"Новое сообщение","public_content":"Откройте приложение","landing":"open_main"},
              "landing":{}}}"""))

        await("the notification") { notifications.isNotEmpty() }
        val shown = notifications.single()
        // The private notification keeps big_content as its big text.
        assertEquals("Код входа 1234, никому не говорите", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // !! fails the test if no public version was attached.
        val public = shown.publicVersion!!
        assertEquals("Новое сообщение", public.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // distinct leaves one element only if the text and the big text are both the public
        // content; a missing big text reads as the string null and adds a second element.
        assertEquals(listOf("Откройте приложение"), listOf(Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT)
            .map { public.extras.getCharSequence(it).toString() }.distinct())
        assertEquals("Откройте приложение", public.tickerText.toString())
    }

    @Test
    fun pushFromAnUnknownSenderOrWithPushOffIsDropped() {
        // Sent from an id other than the configured sender.
        deliver(push("push-stranger", from = "999999999999"))
        val accounts = KoinContextHandler.get().get<AccountManager>()
        // Push is turned off before the second message; idling lets the change settle before
        // delivery.
        accounts.setPushEnabled(false)
        shadowOf(Looper.getMainLooper()).idle()
        deliver(push("push-off"))
        accounts.setPushEnabled(true)
        shadowOf(Looper.getMainLooper()).idle()
        // Only this third message comes from the known sender with push on.
        deliver(push("push-on"))

        // pushes are handled in order: once the last one is shown, the others would have been
        await("the notification") { notifications.isNotEmpty() }
        await("the Delivered status") { notify.pushStatuses[instanceId].orEmpty().isNotEmpty() }
        // Exactly one notification after three deliveries.
        assertEquals(1, notifications.size)
        // Only push-on recorded a status; the other two left none.
        assertEquals(listOf("push-on"), notify.pushStatuses.getValue(instanceId)
            .map { it.getAsJsonObject("metadata").get("push_id").asString })
    }

    @Test
    fun inAppFetchedFromTheServerIsShownAfterItsTriggerEvent() {
        // The stub's config turns in-app messages on.
        notify.config.addProperty("use_inapp", 1)
        // One in-app message with the promo landing, triggered by VideoStarted and limited to one
        // showing per period; its landing has a single button.
        notify.inApps += JsonParser().parse("""{"type":"inapp","metadata":{"message_id":"inapp-1"},
            "inapp":{"inapp_landing":"promo","track_single_session":0,"max_track_time":3600000,
              "show_count_period":86400000,"show_count_limit":1,"min_show_timeout":0,"trigger_mode":"all",
              "trigger_events":[{"name":"VideoStarted"}],"timestamp":1700000000000,
              "landing":{"promo":{"type":"activity","activity":{"template":{"title":"Месяц бесплатно","content":"Подписка без рекламы"},
                "buttons":[{"text":"Подключить","landing":"dismiss"}]}}}}}""").asJsonObject
        val analytics = NotificationFactory.getAnalytics(app)
        analytics.setUserId("user-1")
        // setup leaves this activity resumed while the in-app waits for its event.
        Robolectric.buildActivity(Activity::class.java).setup()

        // the server asks for a fetch; it goes out once the instance is registered
        deliver(fromServer("""{"type":"fetch_content","metadata":{"push_id":"fetch-1"},"instance_id":"$instanceId"}"""))
        // The notify library's preferences, where the stored in-app objects are read as text.
        val settings = app.getSharedPreferences("NOTIFY_SETTINGS", Context.MODE_PRIVATE)
        // Sixty seconds with 200 ms clock steps leaves room for the registration wait before the
        // fetch goes out.
        await("the in-app waiting for its event", seconds = 60, stepMs = 200) {
            // Matched as text: both the message id and the waiting state must appear in the stored
            // value.
            settings.getString("notify_inapp_objects", null).orEmpty().let { "inapp-1" in it && "WAITING_FOR_CONTENT_AND_EVENT" in it }
        }
        // Nothing is started before the trigger event is logged.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null)

        // The event named in trigger_events.
        analytics.logEvent("VideoStarted")
        await("the in-app landing", stepMs = 200) { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NewImageAndTextActivity::class.java.name, started.component!!.className)
        val landing = Robolectric.buildActivity(NewImageAndTextActivity::class.java, started).setup().get()
        val title = landing.findViewById<TextView>(landing.resources.getIdentifier("titleTextView", "id", app.packageName))
        await("the in-app rendered") { title?.text?.toString() == "Месяц бесплатно" }
        // The promo landing has one button, so only the first of the three slots is shown.
        assertEquals(listOf(true, false, false), shownButtons(landing))
    }
}

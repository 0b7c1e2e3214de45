/*
 * Drives DefaultPlayUpdateHandler against Play Core's FakeAppUpdateManager, which the handler gets
 * from the lambda passed to its constructor. The update listener and the callback both append
 * names to one events list, so each test checks which events came and in what order. After each
 * step, idleMainLooper runs the queued main-thread work so the fake's results reach the handler
 * before the asserts.
 */
package ru.pelraro.channel.businesslayer

import android.app.Activity
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.pelraro.channel.businesslayer.inappupdate.BaseUpdateHandler
import ru.pelraro.channel.businesslayer.inappupdate.DefaultPlayUpdateHandler
import ru.pelraro.channel.businesslayer.inappupdate.UpdateCallback

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateTest {
    private val events = mutableListOf<String>()
    private val listener = object : BaseUpdateHandler.UpdateListener {
        override fun onUpdateInstalled() { events += "installed" }
        override fun onUpdateDownloaded() { events += "downloaded" }
    }
    private val callback = object : UpdateCallback {
        override fun onUpdateStarted() { events += "started" }
        override fun onUpdateNotAvailable() { events += "not available" }
    }
    /**
     * The fake's setters below decide what the handler's update check sees and how the simulated
     * flow proceeds.
     */
    private val store = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The lambda returns the same fake on every call, so changes the test makes to it are what the
     * handler sees.
     */
    private val handler = DefaultPlayUpdateHandler(listener) { store }

    @Test
    fun availableUpdateIsOfferedDownloadedAndInstalled() {
        // An update with version code 2 is offered for the flexible flow.
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        store.setUpdatePriority(1)
        handler.startUpdate(activity, callback)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("started"), events)
        // The fake shows its confirmation dialog only once the handler has started an update flow
        // on it.
        assertTrue(store.isConfirmationDialogVisible)

        // These three calls play the user's consent and a full download; the test expects the
        // handler to turn the completed download into the listener's "downloaded" event.
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("started", "downloaded"), events)

        // Calling the handler's own onUpdateDownloaded leads to the install: the fake shows its
        // install splash and the listener gets "installed".
        handler.onUpdateDownloaded()
        ShadowLooper.idleMainLooper()
        assertTrue(store.isInstallSplashScreenVisible)
        assertEquals(listOf("started", "downloaded", "installed"), events)
    }

    @Test
    fun noUpdateIsReportedAndNoFlowStarts() {
        store.setUpdateNotAvailable()
        handler.startUpdate(activity, callback)
        ShadowLooper.idleMainLooper()
        // Only the callback's "not available" arrives: no "started", and the dialog stays hidden.
        assertEquals(listOf("not available"), events)
        assertFalse(store.isConfirmationDialogVisible)
    }
}

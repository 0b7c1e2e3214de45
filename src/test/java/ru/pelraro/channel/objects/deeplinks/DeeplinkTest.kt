/*
 * Checks that Deeplink.fromUri turns a URI into screen segments and numeric query params. An
 * app-scheme link is read as it stands. A web link is rewritten to the scheme given as the second
 * argument and keeps its path and query. A watch link with no id segment is not a screen.
 */
package ru.pelraro.channel.objects.deeplinks

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Android's plain Application stands in for the app's own here.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeeplinkTest {

    @Test
    fun appLinkGivesScreenSegmentsAndIds() {
        val link = Deeplink.fromUri(Uri.parse("channel://screen/watch/42?seriesId=7"))
        assertTrue(link.isScreen())
        assertEquals("watch", link.getFirstSegment())
        assertEquals("42", link.getSegment(1))
        assertEquals(7L, link.getLongParam(Deeplink.PARAM_SERIES_ID))
    }

    @Test
    fun webLinkIsRewrittenToTheAppScheme() {
        // The channelId query value becomes the channel path's id, and the tags parameter is left
        // out of the rewritten uri.
        val channel = Deeplink.fromUri(Uri.parse("https://site.example/?channelId=5&tags=a"), "channel")
        assertEquals("channel://screen/channel/5", channel.uri)
        // A web path with segments keeps them, and its seriesId query stays readable as a Long.
        val episode = Deeplink.fromUri(Uri.parse("https://site.example/watch/42?seriesId=7"), "channel")
        assertEquals(listOf("watch", "42"), episode.segments)
        assertEquals(7L, episode.getLongParam(Deeplink.PARAM_SERIES_ID))
    }

    @Test
    fun watchWithoutIdIsAnErrorAndNotAScreen() {
        // The watch screen needs an id segment; without one the link is not a screen, and an
        // absent id param reads as null rather than throwing.
        val link = Deeplink.fromUri(Uri.parse("channel://screen/watch"))
        assertFalse(link.isScreen())
        assertEquals(null, link.getLongParam("id"))
    }
}

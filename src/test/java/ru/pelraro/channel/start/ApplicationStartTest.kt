/*
 * Checks that the manifest's Application wires Koin completely. With the stub server up, it
 * resolves every root-scope definition. It then scans the main Kotlin sources for the types they
 * request from Koin and checks that each one has a definition. Finally it checks the notification
 * channels, a notify log line and four custom system services. Both Koin checks read Koin's
 * internal root-scope definitions, and failures are gathered into lists so one assertion reports
 * them all.
 */
package ru.pelraro.channel.start

import android.app.NotificationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import ru.pelraro.channel.Application
import ru.pelraro.channel.businesslayer.providers.SerialItemProvider
import ru.pelraro.channel.businesslayer.providers.ChannelItemProvider
import ru.pelraro.channel.businesslayer.player.ExoPlayerHandler
import ru.pelraro.channel.datalayer.preferences.PreferencesStorage
import ru.pelraro.channel.features.feedback.businesslayer.providers.ProblemsProvider
import ru.pelraro.channel.objects.video.Channel
import ru.pelraro.channel.objects.video.SeasonInfo
import ru.pelraro.channel.presentationlayer.inflaters.CategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.ImageSetter
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.testing.stopApp
import stubs.server.StubServer
import java.io.File

/**
 * The app as Android starts it: the manifest's Application, no test module. Its Koin holds every
 * definition the code asks for, and each one resolves.
 */
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        stopApp()
        StubServer.stop()
    }

    @Test
    fun theApplicationStartsEveryModule() {
        StubServer.start()
        // Android creates XRay's provider at process start; Robolectric on first use
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
        assertTrue(app is Application)
        val koin = KoinContextHandler.get()

        // every definition of the started modules resolves (those with parameters get one)
        val parameters = mapOf(
            SerialItemProvider::class to parametersOf(SeasonInfo()),
            ChannelItemProvider::class to parametersOf(Channel().apply { tags = emptyList() }),
            PreferencesStorage::class to parametersOf("start"),
            ProblemsProvider::class to parametersOf(ProblemsProvider.Source.VIDEO))
        // Only root-scope definitions are read, so scoped definitions are neither resolved nor
        // counted as present.
        val definitions = koin._scopeRegistry.rootScope._scopeDefinition.definitions
        // one player per process (its cache folder): MediaManager's, made at the start, is the one
        val failed = definitions.filter { it.primaryType != ExoPlayerHandler::class }.mapNotNull { d ->
            runCatching { koin.get<Any>(d.primaryType, d.qualifier) { parameters[d.primaryType] ?: parametersOf() } }
                .exceptionOrNull()?.let { "${d.primaryType.simpleName}: $it" }
        }
        assertEquals(emptyList<String>(), failed)

        // every type the code asks Koin for (get/inject/viewModel) has a definition
        val missing = askedFor().filter { k -> definitions.none { it.primaryType == k || k in it.secondaryTypes } }
        assertEquals(emptyList<Any>(), missing.map { it.qualifiedName })

        // the notification channels, the notify library's instance, the system services
        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
        // Exactly these two channel ids; an extra or a missing channel fails the set comparison.
        assertEquals(setOf("BACKGROUND", "UPLOAD_IMAGES"), channels.toSet())
        // The whole message must match: "notify: instance=" followed only by non-whitespace.
        assertTrue(ShadowLog.getLogsForTag("NotificationManager").any { Regex("notify: instance=\\S+").matches(it.msg) })
        // Both the image loader key and the image setter key must yield an ImageSetter.
        assertTrue(app.getSystemService("SYSTEM_SERVICE.IMAGE_LOADER") is ImageSetter)
        assertTrue(app.getSystemService("SYSTEM_SERVICE.IMAGE_SETTER") is ImageSetter)
        assertTrue(app.getSystemService("SYSTEM_SERVICE.TIME_ADAPTER") is TimeAdapter)
        assertTrue(app.getSystemService("SYSTEM_SERVICE.CATEGORY_REGISTRY") is CategoryRegistry)
    }

    /** The types that the built sources ask Koin for, found by their forms of get/inject/viewModel. */
    private fun askedFor(): Set<kotlin.reflect.KClass<*>> {
        // Paths are relative to the working directory. Each line of excluded-sources.txt is a path
        // relative to ../src/main/java, and matching files are skipped.
        val root = File("../src/main/java")
        val excluded = File("excluded-sources.txt").readLines().toSet()
        // Each form captures one name. The first takes a type argument of a call such as
        // get<Foo>(. The second takes the type of a property delegated with by inject(). The third
        // takes a class literal ending in ViewModel or VideoModel. The fourth takes the word
        // before Provider in lazy(XProvider(getKoin(), which gives X.
        val forms = listOf(
            Regex("""\b(?:inject|get|getOrNull|viewModel|sharedViewModel|getViewModel)<([\w.]+)>\("""),
            Regex(""":\s*([\w.]+)\s+by\s+(?:inject|viewModel|sharedViewModel)\(\)"""),
            Regex("""\b(\w+(?:ViewModel|VideoModel))::class"""),
            Regex("""\blazy\((\w+)Provider\(getKoin\(\)"""))
        return root.walk().filter { it.extension == "kt" && it.relativeTo(root).path !in excluded }.flatMap { file ->
            val text = file.readText()
            val pkg = Regex("""^package ([\w.]+)""", RegexOption.MULTILINE).find(text)!!.groupValues[1]
            val imports = Regex("""^import ([\w.]+)(?: as (\w+))?""", RegexOption.MULTILINE).findAll(text)
                .associate { (it.groupValues[2].ifEmpty { it.groupValues[1].substringAfterLast('.') }) to it.groupValues[1] }
            forms.flatMap { form -> form.findAll(text).map { it.groupValues[1] } }.mapNotNull { name ->
                val head = name.substringBefore('.')
                // Names resolve through an import of their first segment, else as written if
                // dotted, else in the file's package. For example, Outer.Inner with Outer imported
                // from a.b gives a.b.Outer.Inner.
                val fqn = imports[head]?.let { it + name.removePrefix(head) } ?: if ('.' in name) name else "$pkg.$name"
                // The regex rewrites a trailing .Capital.name as Capital$name, so a.b.Outer.Inner
                // loads a.b.Outer$Inner. Names that fail to load are dropped.
                runCatching { Class.forName(fqn.replace(Regex("""\.([A-Z]\w*)\.(\w+)$"""), ".$1\$$2")).kotlin }.getOrNull()
            }
        }.toSet()
    }
}

package ru.pelraro.channel.features.feedback

import ru.pelraro.channel.testing.awaitMain
import java.io.File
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
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.pelraro.channel.R
import ru.pelraro.channel.businesslayer.ProfileHolder2
import ru.pelraro.channel.features.feedback.businesslayer.managers.FeedbackManager
import ru.pelraro.channel.features.feedback.businesslayer.managers.feedback.BaseFeedbackFactory
import ru.pelraro.channel.features.feedback.businesslayer.providers.ProblemsProvider
import ru.pelraro.channel.features.feedback.datalayer.IFeedbackApi
import ru.pelraro.channel.features.feedback.presentationlayer.models.SupportViewModel
import ru.pelraro.channel.features.feedback.presentationlayer.services.UploadImagesService
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.modules.createClientContext
import ru.pelraro.channel.modules.createGson
import ru.pelraro.channel.modules.createPreferences
import ru.pelraro.channel.modules.namedStore
import ru.pelraro.channel.modules.problemsStorage
import ru.pelraro.channel.objects.AttachmentImage
import ru.pelraro.channel.objects.LoadableWrapper
import ru.pelraro.channel.objects.Problem
import ru.pelraro.channel.objects.auth.AuthInfo
import ru.pelraro.channel.objects.auth.Source
import stubs.server.FeedbackApi
import stubs.server.StubServer

/**
 * Support reports through the feedback module's definitions (made here as features/feedback/Index.kt
 * makes them; that file joins the build with the player's MediaManager) against the stub feedback server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UploadImagesServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer.start()
    private val feedback = server.api<FeedbackApi>()

    @Before
    fun start() {
        app.contentResolver.acquireContentProviderClient("ru.pelraro.channel.xray")!!.close()
        RemoteLogHolder.getLoggerInstance(app)
        val source = Source("production", app.getString(R.string.channel_host),
            AuthInfo("channel-android", "channel://oauth", app.getString(R.string.mailru_oauth_url), "userinfo", "basic", "ok", "key", 1))
        startKoin {
            androidContext(app)
            modules(module {
                factory { (name: String) -> createPreferences(get(), name) }
                single { createClientContext(get(), namedStore("CONTEXT"), ProfileHolder2(namedStore("CONTEXT")), source, false) }
                factory { createGson() }
                single<FeedbackManager> { FeedbackManager(get(), get()) }
                factory<FeedbackManager.FeedbackFactory> { BaseFeedbackFactory(get(), get()) }
                factory { (source: ProblemsProvider.Source) -> ProblemsProvider(storage = problemsStorage(get()), source = source) }
                factory<IFeedbackApi> { Retrofit.Builder().baseUrl(app.getString(R.string.feedback_host))
                    .addConverterFactory(GsonConverterFactory.create(createGson().create())).build().create(IFeedbackApi::class.java) }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    private fun await(what: String, condition: () -> Boolean) = awaitMain(what, 20_000, condition)

    @Test
    fun supportListsTheRawProblemsEndingWithTheCustomOne() {
        val list = KoinContextHandler.get().get<ProblemsProvider> { parametersOf(ProblemsProvider.Source.SUPPORT) }.load()
        list.observeForever { }
        await("the support problems") { list.value?.state == LoadableWrapper.States.IDLE }
        val problems = list.value!!.value!!
        assertTrue(problems.size > 1)
        assertTrue(problems.last().isCustom && problems.dropLast(1).none { it.isCustom })
    }

    @Test
    fun customProblemWithTwoImagesStoresBothAtTheStub() {
        KoinContextHandler.get().get<FeedbackManager>() // its live data is made on the main thread, as the app's start does
        val problem = SupportViewModel().problemsList.let { list ->
            list.observeForever { }
            await("the support problems") { list.value?.value != null }
            list.value!!.value!!.first { it.isCustom }
        }
        val images = listOf("one.jpg" to byteArrayOf(1, 2, 3), "two.jpg" to byteArrayOf(4, 5, 6, 7)).map { (name, bytes) ->
            File(app.cacheDir, name).apply { writeBytes(bytes) }
        }
        problem.attachments += images.map { AttachmentImage(it.name, it.length(), "file://${it.path}") }
        problem.customData = Problem.CustomData("Иван", "ivan@example.org", "Не грузится видео", problem.attachments)

        val intent = UploadImagesService.createIntent(app, problem, ArrayList(images.map { it.path }))
        Robolectric.buildService(UploadImagesService::class.java, intent).create().startCommand(0, 1)

        await("the report at the stub") { feedback.reports.isNotEmpty() }
        val report = feedback.reports.single()
        assertTrue(report.fields["fb.message"]!!.startsWith("Не грузится видео"))
        assertEquals("ivan@example.org", report.fields["fb.communication_email"])
        assertEquals("Иван", report.fields["fb.user_name"])
        assertEquals("2", report.fields["fb.attachements_count"])
        assertEquals(listOf("one.jpg", "two.jpg"), report.attachments.map { it.fileName })
        assertEquals(listOf(3, 4), report.attachments.map { it.bytes.size })
    }
}

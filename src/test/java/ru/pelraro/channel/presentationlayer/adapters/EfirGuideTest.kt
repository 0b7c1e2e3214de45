package ru.pelraro.channel.presentationlayer.adapters

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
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
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pelraro.channel.R
import ru.pelraro.channel.testing.appDefinitions
import ru.pelraro.channel.testing.startAppServices
import ru.pelraro.channel.businesslayer.providers.EfirProvider
import ru.pelraro.channel.datalayer.IChannelApi
import ru.pelraro.channel.modules.accountModule
import ru.pelraro.channel.objects.EfirChannel
import ru.pelraro.channel.objects.EfirDate
import ru.pelraro.channel.objects.SmotriChannelInfo
import ru.pelraro.channel.objects.Stub
import ru.pelraro.channel.presentationlayer.dialogs.AbstractProgramDialogInterface
import ru.pelraro.channel.presentationlayer.dialogs.DismissListenerRegistry
import ru.pelraro.channel.presentationlayer.dialogs.DismissibleDialog
import ru.pelraro.channel.presentationlayer.dialogs.ProgramInfoDialogBottom
import ru.pelraro.channel.presentationlayer.inflaters.DefaultCategoryRegistry
import ru.pelraro.channel.presentationlayer.inflaters.GlideImageSetter
import ru.pelraro.channel.presentationlayer.widgets.misc.TimeAdapter
import ru.pelraro.channel.testing.runUntil
import stubs.server.StubServer

/**
 * The live-TV guide's channel rows (EfirChannelsAdapter with its channel and programme holders)
 * over the stub's channels, loaded through the app's EfirProvider for a chosen date.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = EfirGuideTest.App::class)
class EfirGuideTest {
    /** Android's plain Application serving the view services as the app's SystemServiceLocator does. */
    class App : android.app.Application() {
        /**
         * Lazy, so each service is created on its first lookup and the same instance is returned
         * afterwards.
         */
        private val timeAdapter by lazy { TimeAdapter(this) }
        private val imageSetter by lazy { GlideImageSetter(this, Glide.with(this)) }
        private val categoryRegistry by lazy { DefaultCategoryRegistry(this) }
        /**
         * Only the three custom names are answered here; every other name falls through to the
         * platform's own service.
         */
        override fun getSystemService(name: String): Any? = when (name) {
            "SYSTEM_SERVICE.TIME_ADAPTER" -> timeAdapter
            "SYSTEM_SERVICE.IMAGE_SETTER" -> imageSetter
            "SYSTEM_SERVICE.CATEGORY_REGISTRY" -> categoryRegistry
            else -> super.getSystemService(name)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Click labels in the order the listener received them.
     */
    private val clicked = mutableListOf<String>()

    @Before
    fun start() {
        StubServer.start()
        startAppServices(app)
        // Koin is started here with the account module, the app's definitions for this context and
        // an empty module; stop() must call stopKoin, or the next test's startKoin fails because a
        // context is already running.
        startKoin {
            androidContext(app)
            modules(accountModule, appDefinitions(app), module {
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        StubServer.stop()
    }

    @Test
    fun tomorrowsProgrammesShowInTheChannelRowsAndTheStarTogglesTheFavourite() {
        val koin = KoinContextHandler.get()
        val efir = EfirProvider(app, koin.get(), koin.get())
        // Empty observers keep both LiveData observed, so any work that runs only while they are
        // observed takes place.
        efir.channelsData.observeForever { }
        efir.favoritesData.observeForever { }
        efir.reload()
        // runUntil reports whether its condition came true; this first wait is for the initial
        // load to finish with a value.
        assertTrue(runUntil { efir.channelsData.value?.let { !it.isLoading && it.value != null } == true })
        // Index 2 is taken as tomorrow, which needs the dates list to hold at least three entries.
        val tomorrow = efir.dates.value!![2]
        efir.setDate(tomorrow)
        assertTrue(runUntil { efir.channelsData.value?.let { !it.isLoading && it.value != null } == true })
        val channels = efir.channelsData.value!!.value!!
        // The second channel is the one checked: it must have programmes, and each must overlap
        // tomorrow by ending after its start and starting before its end.
        val science = channels[1]
        assertTrue(science.programs.isNotEmpty())
        assertTrue(science.programs.all { it.stopTs > tomorrow.startDayTime && it.startTs < tomorrow.endDayTime })

        val listener = object : EfirChannelsAdapter.Listener {
            override fun onStubClick(view: View, stub: Stub) {}
            override fun onProgramClick(program: EfirChannel.Program) { clicked += "program ${program.name}" }
            override fun onChannelClick(channel: EfirChannel) { clicked += "channel ${channel.name}" }
            // Records the click and then forwards it to the provider; the final assertion checks
            // the stub for the effect of this toggle.
            override fun onFavoriteClick(channel: EfirChannel) {
                clicked += "favourite ${channel.name}"
                efir.onFavoriteClicked(channel)
            }
        }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val recycler = RecyclerView(activity)
        recycler.layoutManager = LinearLayoutManager(activity)
        // The channel-info LiveData starts without a value.
        recycler.adapter = EfirChannelsAdapter(activity.layoutInflater, listener, MutableLiveData(), true)
        activity.setContentView(recycler)
        (recycler.adapter as EfirChannelsAdapter).submitList(channels)
        // Runs the work that submitList posted to the main thread, so the list is applied before
        // the layout pass.
        shadowOf(Looper.getMainLooper()).idle()
        // An exact 5000 px height binds several rows, and position 1 must be among them.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 5000)

        val row = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        val programmes = row.findViewById<RecyclerView>(R.id.recycler_programs)!!
        // The nested programme list gets its own measure and layout pass, so its first holder
        // exists before it is read.
        programmes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        programmes.layout(0, 0, 1080, 5000)
        val first = programmes.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(science.programs[0].name, first.findViewById<TextView>(R.id.title)!!.text.toString())

        // The programme is clicked first, then the channel row, then its star, which is the order
        // the assertion expects.
        first.findViewById<View>(R.id.item)!!.performClick()
        row.findViewById<View>(R.id.item)!!.performClick()
        row.findViewById<View>(R.id.favorite)!!.performClick()
        assertEquals(listOf("program ${science.programs[0].name}", "channel ${science.name}", "favourite ${science.name}"), clicked)
        // Reads the favourite flag back from the stub through IChannelApi and retries the blocking
        // call until the stub reports it set.
        assertTrue(runUntil {
            koin.get<IChannelApi>().tvChannels().execute().body()!!.getBody()!!.first { it.id == science.id }.isFavorite })
    }

    @Test
    fun theAppsOwnProgrammeFollowsTheChannelInfoAndShowsItsClockOnceNoLongerLive() {
        // Unix seconds, the same unit as the programme's startTs and stopTs.
        val now = System.currentTimeMillis() / 1000
        // Starts a minute before now and ends a minute after, so the programme is live when the
        // row is bound.
        val program = EfirChannel.Program().apply { name = "Утро"; startTs = now - 60; stopTs = now + 60; bySmotri = true }
        // a seek 30 s back, posted before the row is shown
        val channelInfo = MutableLiveData(SmotriChannelInfo(true, -30))
        val listener = object : ProgramAdapter.ProgramListener {
            override fun onStubClick(view: View, stub: Stub) {}
            override fun onProgramClick(program: EfirChannel.Program) {}
        }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val recycler = RecyclerView(activity)
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = ProgramAdapter(activity.layoutInflater, listener, channelInfo)
        activity.setContentView(recycler)
        (recycler.adapter as ProgramAdapter).submitList(listOf(program))
        shadowOf(Looper.getMainLooper()).idle()
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1000)
        val timing = recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.timing)!!

        // the seek posted before the row was shown does not move the programme again
        assertEquals(now - 60, program.startTs)
        // While the programme is live, the timing text is the program_playing string.
        assertEquals(app.getString(R.string.program_playing), timing.text.toString())
        // a seek that leaves it behind, while playing on: the row shows its start clock
        channelInfo.value = SmotriChannelInfo(true, -120)
        // An offset of -120 moves startTs from now - 60 to now - 180, so the offset is added to
        // the current start.
        assertEquals(now - 180, program.startTs)
        // The timing text then shows that new start, formatted by formatClock.
        assertEquals(TimeAdapter.getInstance(app).formatClock(now - 180), timing.text.toString())
    }

    /** Stands where the guide stands beside the dialog: a sibling under the same parent. */
    class GuideStandIn : Fragment(), AbstractProgramDialogInterface.IListener, DismissListenerRegistry {
        /**
         * Each confirmed reminder, recorded as the chosen date with its programme.
         */
        val selected = mutableListOf<Pair<EfirDate, EfirChannel.Program>>()
        override fun onProgramSelected(date: EfirDate, program: EfirChannel.Program) { selected += date to program }
        override fun onLinkClicked(link: String) {}
        override fun addDismissListener(listener: DismissibleDialog) {}
        override fun removeDismissListener(listener: DismissibleDialog) {}
    }

    @Test
    fun programmeInfoListsItsComingAirDatesAndTheReminderReportsTheChosenOne() {
        // Milliseconds here, unlike the seconds of the previous test: one date an hour ago and one
        // a day ahead.
        val now = System.currentTimeMillis()
        val past = EfirDate(now - 3_600_000, false, "вчера")
        val coming = EfirDate(now + 86_400_000, false, "завтра")
        val program = EfirChannel.Program().apply {
            name = "Тайны усадьбы"
            ageRestrict = 12
            // Both dates are given to the programme; the dialog's list below must show only the
            // coming one.
            setListOfFeatureDates(listOf(past, coming))
        }
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val parent = Fragment()
        activity.supportFragmentManager.beginTransaction().add(parent, "host").commitNow()
        val guide = GuideStandIn()
        // The programme reaches the dialog through its arguments under this key.
        val dialog = ProgramInfoDialogBottom().apply { arguments = bundleOf("arguments.program.info" to program) }
        parent.childFragmentManager.beginTransaction().add(guide, "guide").commitNow()
        dialog.show(parent.childFragmentManager, "program")
        // show commits its transaction asynchronously, so pending transactions are run and the
        // looper is idled before the dialog's view is read.
        parent.childFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()

        val view = dialog.requireView()
        assertEquals("Тайны усадьбы", view.findViewById<TextView>(R.id.title)!!.text.toString())
        // An ageRestrict of 12 is shown with a plus sign.
        assertEquals("12+", view.findViewById<TextView>(R.id.age)!!.text.toString())
        val dates = view.findViewById<RecyclerView>(R.id.recycler)!!
        dates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        dates.layout(0, 0, 1080, 400)
        // Only the coming date is listed; the date an hour ago is left out.
        assertEquals(1, dates.adapter!!.itemCount)
        dates.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.confirm_button)!!.performClick()
        assertEquals(listOf(coming), guide.selected.map { it.first })
    }
}

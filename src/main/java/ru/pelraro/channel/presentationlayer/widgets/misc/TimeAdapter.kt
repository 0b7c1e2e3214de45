/*
 * Turns timestamps and durations into display strings from string resources: zero-padded clock
 * times, a relative day name or a weekday-day-month label, and duration labels picked from sorted
 * threshold tables. The relative-day check compares against a "now" shifted by getDayStartMillis,
 * so times between midnight and 5 AM still count as the previous day. getLabelForDuration walks a
 * threshold table in ascending key order and falls back to a longer-duration resource. Instances
 * come from getInstance, which asks the application context's system services for one.
 */
package ru.pelraro.channel.presentationlayer.widgets.misc

import android.annotation.SuppressLint
import android.content.Context
import androidx.collection.LongSparseArray
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import ru.pelraro.channel.objects.video.PlaylistItem
import ru.pelraro.channel.presentationlayer.R

class TimeAdapter(private val context: Context) {

    /**
     * A null item, or an item whose metadata duration is null, yields null.
     */
    fun formatItemDuration(item: PlaylistItem?): String? {
        if (item == null) {
            return null
        }
        val duration = item.metadata.duration
        return when (item.content.type) {
            "music" -> getLabelForDuration(duration, musicDurationLabels, musicDurationLongRes)
            else -> getLabelForDuration(duration, durationLabels, longerDurationRes)
        }
    }

    /**
     * Takes epoch milliseconds and formats them with the shared US-locale "HH:mm" pattern in the
     * default time zone.
     */
    fun formatTime(date: Long): String = FORMATTER_HH_MM.format(date)

    fun formatClock(time: Long): String {
        val calendar = Calendar.getInstance()
        // Input is in seconds, unlike formatTime; a single-digit hour or minute gets a leading
        // zero, so 7:05 becomes "07:05".
        calendar.timeInMillis = time * 1000
        return "${calendar.get(Calendar.HOUR_OF_DAY)
            .run { if (toString().length > 1) this else "0%d".format(this) }}:" +
            "${calendar.get(Calendar.MINUTE)
                .run { if (toString().length > 1) this else "0%d".format(this) }}"
    }

    // Times between midnight and 5 AM are shifted back by six hours.
    fun getDayStartMillis(timeMillis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        // isAfterMidnight is strict, so exactly 00:00:00.000 is not shifted; 03:00 becomes 21:00
        // of the previous day, and 05:00 or later comes back unchanged.
        if (isAfterMidnight(calendar) && isBeforeFiveAm(calendar)) {
            calendar.add(Calendar.HOUR_OF_DAY, -6)
        }
        return calendar.timeInMillis
    }

    protected fun isBeforeFiveAm(currentCalendar: Calendar): Boolean {
        // Compares against 05:00:00.000 of the same calendar day; exactly 5 AM does not count as
        // before it.
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentCalendar.timeInMillis
        cal.set(Calendar.HOUR_OF_DAY, 5)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return currentCalendar.before(cal)
    }

    fun formatRelativeDate(timeMillis: Long): String {
        val calendar = Calendar.getInstance()
        // Only the current time is shifted, and timeMillis is compared as given. Tomorrow is
        // reached with +2 because the calendar already sits on yesterday.
        calendar.timeInMillis = getDayStartMillis(System.currentTimeMillis())

        val today = calendar.get(Calendar.DAY_OF_YEAR)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = calendar.get(Calendar.DAY_OF_YEAR)
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        val tomorrow = calendar.get(Calendar.DAY_OF_YEAR)

        val someDay = Calendar.getInstance()
        someDay.timeInMillis = timeMillis

        val monthName = getMonthName(someDay.get(Calendar.MONTH))
        val day = someDay.get(Calendar.DAY_OF_MONTH)
        val weekName = getWeekdayName(someDay.get(Calendar.DAY_OF_WEEK))
        val someDayOfYear = someDay.get(Calendar.DAY_OF_YEAR)
        // Only the day of year is compared, not the year.
        return when (someDayOfYear) {
            yesterday -> context.getString(R.string.program_date_yesterday)
            today -> context.getString(R.string.program_date_today)
            tomorrow -> context.getString(R.string.program_date_tomorrow)
            else -> "%s, %d %s".format(weekName, day, monthName)
        }
    }

    protected fun getMonthName(month: Int): String {
        // Takes Calendar.MONTH, which is zero-based (0 is January); values outside 0..11 return an
        // empty string with no resource lookup.
        val res = when (month) {
                0 -> R.string.january
                1 -> R.string.february
                2 -> R.string.march
                3 -> R.string.april
                4 -> R.string.may
                5 -> R.string.june
                6 -> R.string.jule
                7 -> R.string.august
                8 -> R.string.september
                9 -> R.string.october
                10 -> R.string.november
                11 -> R.string.december
                else -> return ""
            }
        return context.getString(res)
    }

    private val musicDurationLongRes = R.string.time_music_duration_long
    /**
     * LongSparseArray keeps its keys sorted ascending, so thresholds are checked in order. In
     * milliseconds: under 270 s gives the short label, under 330 s the 5 label, and anything
     * longer gives musicDurationLongRes.
     */
    private val musicDurationLabels = LongSparseArray<Int>().apply {
        this.put(TimeUnit.SECONDS.toMillis(270), R.string.time_music_duration_short)
        this.put(TimeUnit.SECONDS.toMillis(330), R.string.time_music_duration_5)
    }
    private val longerDurationRes = R.string.time_duration_180_longer
    /**
     * For example, 1500 s is not under 600 s or 1200 s but is under 2400 s, so it gets
     * time_duration_30. The key 12600 - 3000 is 9600 s, and 12600 s or more falls through to
     * longerDurationRes.
     */
    private val durationLabels = LongSparseArray<Int>().apply {
        this.put(TimeUnit.SECONDS.toMillis(600), R.string.time_duration_short)
        this.put(TimeUnit.SECONDS.toMillis(1200), R.string.time_duration_15)

        this.put(TimeUnit.SECONDS.toMillis(2400), R.string.time_duration_30)
        this.put(TimeUnit.SECONDS.toMillis(3000), R.string.time_duration_30_longer)

        this.put(TimeUnit.SECONDS.toMillis(4200), R.string.time_duration_60)

        this.put(TimeUnit.SECONDS.toMillis(4800), R.string.time_duration_90_shorter)
        this.put(TimeUnit.SECONDS.toMillis(6000), R.string.time_duration_90)

        this.put(TimeUnit.SECONDS.toMillis(6600), R.string.time_duration_120_shorter)
        this.put(TimeUnit.SECONDS.toMillis(7800), R.string.time_duration_120)
        this.put(TimeUnit.SECONDS.toMillis(12600 - 3000), R.string.time_duration_120_longer)

        this.put(TimeUnit.SECONDS.toMillis(12600), R.string.time_duration_180)
    }

    protected fun isAfterMidnight(currentCalendar: Calendar): Boolean {
        // Builds 00:00:00.000 of the same day; since the test is strictly after, midnight itself
        // returns false.
        val six = Calendar.getInstance()
        six.timeInMillis = currentCalendar.timeInMillis
        six.set(Calendar.HOUR_OF_DAY, 0)
        six.set(Calendar.MINUTE, 0)
        six.set(Calendar.SECOND, 0)
        six.set(Calendar.MILLISECOND, 0)
        return currentCalendar.after(six)
    }

    protected fun getWeekdayName(day: Int): String {
        // Takes Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; any other value gives
        // an empty string.
        val res = when (day) {
                1 -> R.string.sunday
                2 -> R.string.monday
                3 -> R.string.tuesday
                4 -> R.string.wednesday
                5 -> R.string.thursday
                6 -> R.string.friday
                7 -> R.string.saturday
                else -> return ""
            }
        return context.getString(res)
    }

    // Returns the label of the first threshold the duration falls below.
    protected fun getLabelForDuration(duration: Long?, labels: LongSparseArray<Int>, longerStringRes: Int): String? {
        if (duration == null) {
            return null
        }
        // Returns on the first key strictly above the duration, so a duration equal to a threshold
        // falls into the next bucket.
        for (index in 0 until labels.size()) {
            val key = labels.keyAt(index)
            val value = labels.valueAt(index)
            if (duration < key) {
                return context.getString(value)
            }
        }
        return context.getString(longerStringRes)
    }

    companion object {
        @SuppressLint("WrongConstant")
        fun getInstance(context: Context): TimeAdapter {
            // `as` targets a non-null type, so it throws if the lookup returns null or an object
            // of another type.
            return context.applicationContext.getSystemService("SYSTEM_SERVICE.TIME_ADAPTER") as TimeAdapter
        }
        private val FORMATTER_HH_MM = SimpleDateFormat("HH:mm", Locale.US)
    }
}

package ru.pelraro.channel.features.schedule;

import ru.pelraro.channel.features.schedule.R;

/**
 * Holds the schedule's layout ids, one field per name; the values are the generated R's.
 */
public final class ScheduleResources {
    public static final int item_schedule = R.layout.item_schedule;
    public static final int item_schedule_details = R.layout.item_schedule_details;
    public static final int item_schedule_more = R.layout.item_schedule_more;
    public static final int item_schedule_stub = R.layout.item_schedule_stub;
    public static final int item_schedule_video = R.layout.item_schedule_video;
}

/*
 * Holds one menu identifier, set in the static initializer.
 */
package ru.pelraro.channel.features.schedule;

public final class ScheduleMenuIds {
	public static final int schedule_item_menu;

	static {
		schedule_item_menu = 2131558403;
	}
}

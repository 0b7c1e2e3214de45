/*
 * On refresh, subscribes the push manager to every bus message type it handles, then rebuilds its
 * in-memory logic map from persisted notification data, and only then initializes the in-app
 * manager. Entries with no state are treated as INITIAL. COMPLETED entries are deleted from
 * storage instead of being restarted. Every other entry goes to the manager's startLogic, which
 * registers it in logicsById by message id.
 */
package app.inapp;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.push.NotifyPushLogicData;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;

public final class PushInitializer implements PushComponent
{
	private final PushManager manager;
	private final InAppManager starter;

	PushInitializer(@NonNull PushManager manager, @NonNull InAppManager starter)
	{
		this.manager = manager;
		this.starter = starter;
	}

	@Override
	public final void refresh()
	{
		// Subscription happens before restoring, so the manager is already registered as a
		// listener while the stored logics start.
		manager.components.subscribe(Arrays.asList(BusMessageType.NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED,
				BusMessageType.NOTIFY_LOGIC_STATE_CHANGED,
				BusMessageType.NOTIFY_MANAGER_LANDING_RENDER_FAILED,
				BusMessageType.NOTIFY_MANAGER_URL_CLICK_ACTION,
				BusMessageType.NOTIFY_MANAGER_LANDING_CLOSED,
				BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION,
				BusMessageType.NOTIFY_MANAGER_OPEN_ACTION,
				BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION,
				BusMessageType.NOTIFY_MANAGER_REQUEST_DATA,
				BusMessageType.NOTIFY_CONTENT_STATE_CHANGED,
				BusMessageType.NOTIFY_CHECK_TIMEOUT_NOTIFICATIONS,
				BusMessageType.SERVER_ACTION_RESULT,
				BusMessageType.SERVER_ACTION_REMOVED,
				BusMessageType.SERVER_ACTION_FAILURE,
				BusMessageType.NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER,
				BusMessageType.API_RESET,
				BusMessageType.NOTIFY_MANAGER_MESSAGE_UPDATE_DATA,
				BusMessageType.NOTIFY_DOWNLOAD_BATCH), manager);

		Logger.debug("NotifyPushManager", "initialize underlying logic array");
		if (!manager.storage.isEmpty()) {
			// The loop walks a LinkedList copy, so the storage.remove calls inside it act on
			// storage and not on the list being iterated.
			List <NotifyPushLogicData> data = new LinkedList <>(manager.storage.getAll());
			for (NotifyPushLogicData notification : data) {
				// A message id already present in logicsById aborts the whole refresh with
				// IllegalStateException. This can also fire if refresh runs again while stored
				// entries are still in the map, for example without an API_RESET in between.
				if (manager.logicsById.containsKey(notification.getMessageId())) {
					throw new IllegalStateException("All notification keys must be unique");
				}
				if (notification.state == null) {
					notification.state = NotifyLogicStateEnum.INITIAL;
				}
				if (notification.state == NotifyLogicStateEnum.COMPLETED) {
					Logger.debug("NotifyPushManager", "skip completed notification with id: %s", notification.getMessageId());
					manager.storage.remove(notification.getMessageId());
				} else {
					manager.startLogic(notification);
				}
			}
		}
		// starter.initialize() runs only after the persisted logics have been restored.
		starter.initialize();
	}
}

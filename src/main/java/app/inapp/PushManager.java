/*
 * Keeps one PushNotifyLogic per notification id in memory and mirrors its data in a
 * NotifyPushLogicStorage built over the injected PreferenceEditor. As a bus listener it routes
 * each message to those logics. Incoming GCM notifications are persisted and then started.
 * Per-notification actions go to the logic named by an id argument, and broadcast events go to
 * every logic. State changes either persist a logic's data or, once it is COMPLETED, drop it from
 * both map and storage. The map, storage and startLogic are package-visible so PushInitializer can
 * restore logics on refresh.
 */
package app.inapp;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiHandler;
import app.events.EventStorage;
import app.notify.logic.BaseNotifyLogic;
import app.notify.logic.PushNotifyLogic;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.push.NotifyPushLogicData;
import ru.pelraro.libnotify.logic.storage.push.NotifyPushLogicStorage;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public final class PushManager implements MessageBusListener
{
	private final InternalFactory.RequestListener notifyApi;
	private final ApiHandler config;
	/**
	 * Every removal path in this class drops the matching storage entry together with the map
	 * entry, and API_RESET clears both.
	 */
	final Map <String, PushNotifyLogic> logicsById = new HashMap <>();
	final NotifyPushLogicStorage storage;
	final MessageBus components;
	private final dagger.Lazy <EventStorage> analyticsProvider;

	PushManager(@NonNull MessageBus components, @NonNull PreferenceEditor storage, @NonNull InternalFactory.RequestListener notifyApi, @NonNull ApiHandler config, @NonNull dagger.Lazy <EventStorage> analyticsProvider)
	{
		this.components = components;
		this.notifyApi = notifyApi;
		this.config = config;
		this.storage = new NotifyPushLogicStorage(storage);
		this.analyticsProvider = analyticsProvider;
	}

	@Override
	public final boolean handleMessage(@NonNull Message message)
	{
		// The trace verbosity passed to getMessageType follows the listener's extended-log flag.
		BusMessageType type = MessageBusUtils.getMessageType(message, "NotifyPushManager", notifyApi.isExtendedLogEnabled() ? MessageBusUtils.TraceType.EXTENDED : MessageBusUtils.TraceType.NONE);

		switch (type) {
		case API_RESET: {
			logicsById.clear();
			storage.clear();
			return true;
		}

		case NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED:
			return handleGcmMessage(MessageBusUtils.getArg(message, NotifyGcmMessage.class));

		case NOTIFY_LOGIC_STATE_CHANGED: {
			String logicMessageId = MessageBusUtils.getArg(message, String.class);
			BaseNotifyLogic logic = logicsById.get(logicMessageId);
			// Completed logics are dropped, others get their data persisted
			if (logic == null) {
				Logger.debug("NotifyPushManager", "Notification with id %s not found", logicMessageId);
			} else
				if (logic.currentState.state == NotifyLogicStateEnum.COMPLETED) {
				if (logicsById.remove(logicMessageId) != null) {
					storage.remove(logicMessageId);
					Logger.debug("NotifyPushManager", "Notification with id %s removed", logicMessageId);
				}
			} else {
				logic = logicsById.get(logicMessageId);

				if (logic != null) {
					storage.save(logicMessageId, (NotifyPushLogicData) logic.data);
					Logger.debug("NotifyPushManager", "Notification with id %s updated", logicMessageId);
				}
			}

			return true;
		}

		// Broadcast events are delivered to every live logic; see handleAllLogics for how the
		// results combine.
		case NOTIFY_CHECK_TIMEOUT_NOTIFICATIONS:
		case SERVER_ACTION_RESULT:
		case SERVER_ACTION_REMOVED:
		case SERVER_ACTION_FAILURE:
		case NOTIFY_CONTENT_STATE_CHANGED:
		case NOTIFY_DOWNLOAD_BATCH: {
			return handleAllLogics(message);
		}
		case NOTIFY_MANAGER_BUTTON_ACTION:
		case NOTIFY_MANAGER_OPEN_ACTION:
		case NOTIFY_MANAGER_LANDING_CLOSED:
			// Action bundles carry the target id under the "notification_id" key.
			return handleLogicMessage(message, MessageBusUtils.getArg(message, Bundle.class).getString("notification_id"));

		case NOTIFY_MANAGER_DISMISS_ACTION:
			return handleDismissLogic(message, MessageBusUtils.getArg(message, Bundle.class).getString("notification_id"));

		case NOTIFY_MANAGER_URL_CLICK_ACTION:
			// URL clicks read the bundle from argument index 0 instead of using the
			// single-argument form above.
			return handleLogicMessage(message, MessageBusUtils.getArg(message, Bundle.class, 0).getString("notification_id"));

		case NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER:
		case NOTIFY_MANAGER_LANDING_RENDER_FAILED:
			// These two types carry the id directly as a String argument.
			return handleLogicMessage(message, MessageBusUtils.getArg(message, String.class));

		case NOTIFY_MANAGER_REQUEST_DATA: {
			String messageId = MessageBusUtils.getArg(message, String.class, 0);
			return handleLogicMessage(message, messageId);
		}
		case NOTIFY_MANAGER_MESSAGE_UPDATE_DATA: {
			// The data is persisted only when the id exists both in storage and in the live map;
			// otherwise nothing is written and false is returned.
			String messageId = MessageBusUtils.getArg(message, String.class);

			NotifyPushLogicData storageData = storage.get(messageId);
			BaseNotifyLogic data = logicsById.get(messageId);

			if (storageData != null && data != null) {
				storage.save(messageId, (NotifyPushLogicData) data.data);
				return true;
			} else {
				return false;
			}
		}
		}

		// Types with no case above are reported as not handled.
		return false;
	}

	/**
	 * Returns false when there are no logics; otherwise it returns true only if every logic
	 * returned true. For example, three logics answering true, false and true give false. An
	 * IllegalContentException from one logic is logged and leaves the result unchanged. Iterating
	 * a snapshot lets the map change during the loop without a ConcurrentModificationException.
	 */
	private boolean handleAllLogics(@NonNull Message msg)
	{
		if (logicsById.isEmpty()) {
			return false;
		}

		boolean result = true;

		List <PushNotifyLogic> logics = new LinkedList <>(logicsById.values());

		for (PushNotifyLogic rawLogic : logics) {
			BaseNotifyLogic logic = rawLogic;
			try {
				// &= is not short-circuiting, so every remaining logic still receives the message
				// after one returns false.
				result &= logic.handleMessage(msg);
			} catch (NotifyGcmMessage.IllegalContentException e) {
				ErrorLogger.log("NotifyPushManager", e, "Error while processing %s on message logic %s", msg, logic.data.getMessageId());
			}
		}

		return result;
	}

	/**
	 * A null type goes through the same catch as an unsupported one: it logs a warning and returns
	 * false. A new NOTIFICATION is rejected if its id is already live. Otherwise it is saved first
	 * and then started, and the result reports whether startLogic succeeded.
	 */
	private boolean handleGcmMessage(@NonNull NotifyGcmMessage message)
	{
		Logger.debug("NotifyPushManager", "handle message %s", message);

		NotifyGcmMessage.MessageType type;
		try {
			if (message.type == null) {
				throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
			}

			type = message.type;
		} catch (NotifyGcmMessage.IllegalContentException e) {
			Logger.warn("NotifyPushManager", "This type %s is not supported", message);
			return false;
		}

		switch (type) {
		case NOTIFICATION: {
			String messageId = message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId();

			if (logicsById.containsKey(messageId)) {
				Logger.warn("NotifyPushManager", "Notification %s has been already added", message);
				return false;
			}

			NotifyPushLogicData data = new NotifyPushLogicData(message);
			// Saving before startLogic lets startLogic's failure path remove this entry again when
			// initialize() throws.
			storage.save(data.getMessageId(), data);

			return startLogic(data) != null;
		}

		// FETCH_CONTENT is accepted and reported as handled without doing anything.
		case FETCH_CONTENT: {
			break;
		}

		default: {
			Logger.warn("NotifyPushManager", "This type %s is not supported", message);
			return false;
		}
		}

		return true;
	}

	/**
	 * Unlike the other actions, a dismiss removes the logic from the map and storage after
	 * delivery, whatever the logic returned and even if it threw. A null or empty id, or an
	 * unknown one, returns false without removing anything.
	 */
	private boolean handleDismissLogic(@NonNull Message msg, String messageId)
	{
		BaseNotifyLogic logic = logicsById.get(messageId);

		if (logic == null || TextUtils.isEmpty(messageId)) {
			return false;
		}

		boolean result;

		try {
			result = logic.handleMessage(msg);
		} catch (NotifyGcmMessage.IllegalContentException e) {
			ErrorLogger.log("NotifyPushManager", e, "Error while processing %s on handleDismissMessageInLogic logic %s", msg, logic.data.getMessageId());
			result = false;
		}

		if (logicsById.remove(messageId) != null) {
			storage.remove(messageId);
			Logger.debug("NotifyPushManager", "Notification with id %s removed", messageId);
		}

		return result;
	}

	/**
	 * A null, empty or unknown id returns false, and so does an IllegalContentException thrown by
	 * the logic, which is logged.
	 */
	private boolean handleLogicMessage(@NonNull Message message, String notificationId)
	{
		if (TextUtils.isEmpty(notificationId)) {
			return false;
		}

		BaseNotifyLogic logic = logicsById.get(notificationId);
		if (logic == null) {
			Logger.error("NotifyPushManager", "Notification with id %s not found", notificationId);
			return false;
		} else {
			try {
				return logic.handleMessage(message);
			} catch (NotifyGcmMessage.IllegalContentException e) {
				ErrorLogger.log("NotifyPushManager", e, "Error while processing %s on message logic %s", message, logic.data.getMessageId());
			}
		}

		return false;
	}

	/**
	 * Returns the started logic or null. The logic is put in the map before initialize(), so if
	 * initialize() throws, the catch removes both the map entry and the stored data. If the
	 * constructor itself throws, nothing was put in the map, remove returns null, and the stored
	 * data stays in place. Either failure also sends a ManagerInitError analytics event.
	 */
	@Nullable
	final PushNotifyLogic startLogic(@NonNull NotifyPushLogicData data)
	{
		try {
			PushNotifyLogic logic = new PushNotifyLogic(data, config);
			logicsById.put(data.getMessageId(), logic);

			logic.initialize();
			return logic;
		} catch (Exception e) {
			NotifyGcmMessage msg = data.getMessage();
			Logger.error("NotifyPushManager", e, "Failed to init notify logic %s (%s)", data.getMessageId(), msg.type == NotifyGcmMessage.MessageType.INAPP ? msg.getMessageId() : msg.getPushId());

			EventStorage analytics = analyticsProvider.get();
			NotifyGcmMessage m = data.getMessage();
			String extraData;
			// For INAPP messages the analytics extra is the message id; for other types it is the
			// serialized metadata JSON, or null when the message has no metadata.
			if (m.type == NotifyGcmMessage.MessageType.INAPP) {
				extraData = m.getMessageId();
			} else {
				// Serialized metadata is cached on the message
				if (m.extraData == null) {
					JSONObject metadata = m.metadata;
					if (metadata != null) {
						m.extraData = metadata.toString();
					}
				}
				extraData = m.extraData;
			}
			analytics.sendEvent("NotifyMessageErrorType", "ManagerInitError", null, extraData, 1);

			String messageId = data.getMessageId();
			if (logicsById.remove(messageId) != null) {
				storage.remove(messageId);
				Logger.debug("NotifyPushManager", "Notification with id %s removed", messageId);
			}
		}

		return null;
	}
}

/*
 * Keeps one InAppNotifyLogic per in-app message, keyed by message id, in a map that is mirrored in
 * preference-backed storage, and routes message-bus events to those logics. initialize must run
 * first: it subscribes to the bus and rebuilds logics from storage, deleting completed or failing
 * entries. After that, handleMessage does three jobs: it sends user actions to a single logic by
 * id, broadcasts lifecycle events to all logics, and creates, replaces or removes logics from push
 * messages and server fetch responses. requestUpdate sends the current ids and timestamps to the
 * server. If settings report enabled, it instead asks for a settings update and uses
 * waitingForInstanceSecret to retry the fetch when an instance response arrives. Received,
 * Updated, Removed and Invalid statistics are sent along these paths.
 */
package app.inapp;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.events.ApiHandler;
import app.events.ApiStorage;
import app.events.EventStorage;
import app.notify.logic.InAppNotifyLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyInAppLogicData;
import ru.pelraro.libnotify.requests.NotifyInAppRequest;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.requests.response.InstanceApiResponse;
import ru.pelraro.libnotify.requests.response.NotifyInAppResponse;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.RequestSender;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Works as a bus listener only after initialize has subscribed it, which happens only when the
 * settings contain notify_use_inapp; otherwise the map stays empty and no events reach this class.
 */
public final class InAppManager implements ru.pelraro.notify.core.utils.components.MessageBusListener {

	/**
	 * Used both as the log tag and as the sender name passed to RequestSender.send.
	 */
	private static final String TAG = "NotifyInAppManager";

	// Message bus
	private final ru.pelraro.notify.core.utils.components.MessageBus messageBus;
	// Cache
	private final ru.pelraro.libnotify.logic.storage.inapp.NotifyInAppLogicStorage inAppStorage;
	/**
	 * Keyed by data.getMessageId(). The same key is used for inAppStorage reads, writes and removals, and for
	 * bus payloads.
	 */
	private final Map<String, InAppNotifyLogic> logics = new HashMap<String, InAppNotifyLogic>();
	// Data provider
	private final dagger.Lazy<ru.pelraro.notify.core.requests.RequestFactory> requestProvider;
	/**
	 * Builds the in-app fetch request from the list of id and timestamp pairs collected in
	 * requestUpdate.
	 */
	private final dagger.Lazy<NotifyRequestFactory> inAppRequestProvider;
	/**
	 * Supplies the enabled flag, the user id pair, the registration state and the notify_use_inapp
	 * property check; it is also reset right before each fetch request is sent.
	 */
	private final dagger.Lazy<ApiStorage> settingsProvider;
	// Update lock
	private boolean waitingForInstanceSecret = false;
	// Stats
	private final dagger.Lazy<EventStorage> statsProvider;

	/**
	 * Handed unchanged to every InAppNotifyLogic this class constructs, both for new messages and
	 * for restored ones.
	 */
	private final ApiHandler logicAdapter;

	// Trace
	private final InternalFactory.RequestListener traceConfig;

	/**
	 * Package-private; it only stores the dependencies and creates the storage wrapper. Nothing is
	 * subscribed or loaded until initialize runs, and the Lazy providers are resolved only when
	 * first used.
	 */
	InAppManager(@NonNull final ru.pelraro.notify.core.utils.components.MessageBus messageBus,
				 @NonNull final dagger.Lazy<ru.pelraro.notify.core.requests.RequestFactory> requestFactory,
				 @NonNull final dagger.Lazy<NotifyRequestFactory> notifyRequestFactory,
				 @NonNull final dagger.Lazy<ApiStorage> settingsProvider,
				 @NonNull final dagger.Lazy<EventStorage> statsProvider,
				 @NonNull final InternalFactory.RequestListener listener,
				 @NonNull final PreferenceEditor preferenceEditor,
				 @NonNull final ApiHandler logicAdapter) {
		// Message bus
		this.messageBus = messageBus;
		// Data provider
		this.requestProvider = requestFactory;
		this.inAppRequestProvider = notifyRequestFactory;
		this.settingsProvider = settingsProvider;
		// Trace
		this.traceConfig = listener;
		// Cache
		this.inAppStorage = new ru.pelraro.libnotify.logic.storage.inapp.NotifyInAppLogicStorage(preferenceEditor);
		// External features
		this.logicAdapter = logicAdapter;
		// Stats
		this.statsProvider = statsProvider;
	}

	/**
	 * Returns false when no logics exist; otherwise it returns true only if every logic's
	 * handleMessage returned true. For example, three logics returning true, false and true give
	 * false.
	 */
	private boolean dispatchToAll(@NonNull final Message msg) {
		boolean isFinished = true;
		if (logics.isEmpty()) {
			return false;
		} else {
			// Logics dispatching may remove logic from list
			final List<InAppNotifyLogic> logicsCopy = new LinkedList<InAppNotifyLogic>(logics.values());
			for (final InAppNotifyLogic id : logicsCopy) {
				final InAppNotifyLogic logic = id;
				try {
					// The &= still calls handleMessage on every logic, even after one has returned
					// false. A logic that throws IllegalContentException is logged and leaves the
					// flag unchanged, so a throw counts like a true result.
					isFinished &= logic.handleMessage(msg);
				} catch (final NotifyGcmMessage.IllegalContentException ex) {
					ru.pelraro.notify.core.utils.ErrorLogger.log(TAG,
							ex,
							"Error while processing %s on message logic %s",
							msg,
							logic.data.getMessageId());
				}
			}
		}
		return isFinished;
	}

	/**
	 * A null or empty id returns false without a lookup. An unknown id is logged as an error and
	 * returns false, and so is a logic that throws; otherwise the logic's own result is returned.
	 */
	private boolean dispatchToLogic(@NonNull final Message msg,
									final String inAppId) {
		if (TextUtils.isEmpty(inAppId)) {
			return false;
		} else {
			final InAppNotifyLogic logic = logics.get(inAppId);
			if (logic != null) {
				try {
					return logic.handleMessage(msg);
				} catch (final NotifyGcmMessage.IllegalContentException ex) {
					ru.pelraro.notify.core.utils.ErrorLogger.log(TAG,
							ex,
							"Error while processing %s on message logic %s",
							msg,
							logic.data.getMessageId());
				}
			} else {
				ru.pelraro.notify.core.utils.Logger.error(TAG, "Notification with id %s not found", inAppId);
			}
		}
		return false;
	}

	/**
	 * Returns true for a handled INAPP or FETCH_CONTENT message and false for any other type. A
	 * null type is also false: the IllegalContentException thrown for it is caught at the end of
	 * this method and logged as unsupported.
	 */
	private boolean handleGcmMessage(@NonNull final NotifyGcmMessage msg) {
		ru.pelraro.notify.core.utils.Logger.debug(TAG, "handle message %s", msg);
		try {
			if (msg.type == null) {
				throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
			}
			final NotifyGcmMessage.MessageType type = msg.type;
			if (type == NotifyGcmMessage.MessageType.INAPP) {
				// First handle remove from server-side
				// and after that update this inapp
				if (msg.deleted != null && msg.deleted == 1) {
					ru.pelraro.notify.core.utils.Logger.debug(TAG, "Handle remove inapp %s", msg.type == NotifyGcmMessage.MessageType.INAPP ? msg.getMessageId() : msg.getPushId());
					// A deletion counts as done only if a live logic was registered under the id;
					// only then is the REMOVE broadcast and the Removed statistic sent.
					boolean result = false;
					String inAppId;
					if (msg.type == NotifyGcmMessage.MessageType.INAPP) {
						inAppId = msg.getMessageId();
					} else {
						inAppId = msg.getPushId();
					}

					// Storage is cleared only when the map held the id, so a stored entry with no
					// live logic is not touched here.
					if (logics.remove(inAppId) != null) {
						inAppStorage.remove(inAppId);

						result = true;
						ru.pelraro.notify.core.utils.Logger.debug(TAG, "InApp with id %s removed", inAppId);
					}

					if (result) {
						// This NOTIFY_INAPP_REMOVE post carries the id, and this class is
						// subscribed to that type, so the post also reaches the remaining logics
						// through dispatchToAll.
						messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_REMOVE, msg.type == NotifyGcmMessage.MessageType.INAPP ? msg.getMessageId() : msg.getPushId()));
						String statsId;
						if (msg.type == NotifyGcmMessage.MessageType.INAPP) {
							statsId = msg.getMessageId();
						} else {
							// Other messages are reported by their metadata string, cached in the message
							if (msg.extraData == null) {
								// For non-INAPP types, the statistics id is the metadata JSON
								// text, cached into extraData so later lookups reuse it; it stays
								// null if both fields are null.
								final JSONObject metadata = msg.metadata;
								if (metadata != null) {
									msg.extraData = metadata.toString();
								}
							}
							statsId = msg.extraData;
						}
						statsProvider.get().sendEvent("InAppStatus", "Removed", null, statsId, 1);
					}
				} else {
					// A zero timestamp is replaced with the current time before the message is
					// wrapped, so the stored entry always carries a nonzero time.
					if (msg.timestamp == 0) {
						msg.timestamp = System.currentTimeMillis();
					}

					final NotifyInAppLogicData data = new NotifyInAppLogicData(msg);

					String statsId;
					if (msg.type == NotifyGcmMessage.MessageType.INAPP) {
						statsId = msg.getMessageId();
					} else {
						if (msg.extraData == null) {
							final JSONObject metadata = msg.metadata;
							if (metadata != null) {
								msg.extraData = metadata.toString();
							}
						}
						statsId = msg.extraData;
					}

					// An id already in storage makes this an update: the old notification gets a
					// REMOVE broadcast before the new data overwrites the entry. The same id
					// pushed twice therefore yields Received and then Updated.
					if (inAppStorage.contains(data.getMessageId())) {
						messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_REMOVE, data.getMessageId()));
						statsProvider.get().sendEvent("InAppStatus", "Updated", null, statsId, 1);
					} else {
						statsProvider.get().sendEvent("InAppStatus", "Received", null, statsId, 1);
					}

					// The data is saved before the logic is built, so the stored copy exists even
					// if construction fails.
					inAppStorage.save(data.getMessageId(), data);

					try {
						final InAppNotifyLogic value = new InAppNotifyLogic(data, logicAdapter);
						// The logic is put in the map before initialize, so if initialize throws,
						// the catch block finds the entry and removes it together with its stored
						// data.
						logics.put(data.getMessageId(), value);
						value.initialize();
					} catch (final Exception ex) {
						final NotifyGcmMessage dataMessage = data.getMessage();
						String dataId;
						if (dataMessage.type == NotifyGcmMessage.MessageType.INAPP) {
							dataId = dataMessage.getMessageId();
						} else {
							if (dataMessage.extraData == null) {
								final JSONObject metadata = dataMessage.metadata;
								if (metadata != null) {
									dataMessage.extraData = metadata.toString();
								}
							}
							dataId = dataMessage.extraData;
						}
						ru.pelraro.notify.core.utils.ErrorLogger.log(TAG,
								ex,
								"Failed to init notify inapp logic %s (%s)",
								data.getMessageId(),
								dataId);
						// The Invalid statistic uses the same id rule as the other statistics: the
						// message id for INAPP, the metadata text otherwise.
						statsProvider.get().sendEvent("NotifyMessageErrorType", "Invalid", null, dataId, 1);
						final String key = data.getMessageId();
						if (logics.remove(key) != null) {
							inAppStorage.remove(key);
							ru.pelraro.notify.core.utils.Logger.debug(TAG, "InApp with id %s removed", key);
						}
					}
				}
			} else if (type == NotifyGcmMessage.MessageType.FETCH_CONTENT) {
				// A FETCH_CONTENT push carries no content itself; it only triggers a fetch from
				// the server.
				requestUpdate();
			} else {
				return false;
			}
			return true;
		} catch (NotifyGcmMessage.IllegalContentException ex) {
			ru.pelraro.notify.core.utils.Logger.warn(TAG, "This type %s is not supported", msg);
		}
		return false;
	}

	/**
	 * Takes one of three paths: request a settings update and defer the fetch, give up when no
	 * user id is known, or send the current id and timestamp list to the server.
	 */
	private void requestUpdate() {
		ru.pelraro.notify.core.utils.Logger.debug(TAG, "Handle request update inapp");
		if (settingsProvider.get().isEnabled()) {
			// The flag is cleared in the SERVER_ACTION_RESULT branch when an InstanceApiResponse
			// arrives, and that branch then calls requestUpdate again.
			waitingForInstanceSecret = true;
			messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_NOW, null));
			ru.pelraro.notify.core.utils.Logger.error(TAG, "Instance secret need to send. When instance secret send, retry fetch");
		} else {
			// Without a user id nothing is sent and the flag is left as it was.
			if (settingsProvider.get().getUserIdPair() == null || TextUtils.isEmpty(settingsProvider.get().getUserIdPair().first)) {
				ru.pelraro.notify.core.utils.Logger.debug(TAG, "Can't execute update InApp without userid!");
			} else {
				// Each logic contributes its id and its inapp timestamp; logics without an inapp
				// payload are logged and skipped. For example, three logics with one missing its
				// payload produce two entries.
				final ArrayList<NotifyInAppRequest.InAppTimestamp> list = new ArrayList<NotifyInAppRequest.InAppTimestamp>(logics.size());
				for (final Object o : logics.values()) {
					final InAppNotifyLogic value = (InAppNotifyLogic) o;
					final NotifyGcmMessage message = value.data.getMessage();
					if (message.inapp == null) {
						ru.pelraro.notify.core.utils.ErrorLogger.log(TAG, new IllegalArgumentException(), "Not found InApp in InApp message %s", (message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId()));
						continue;
					}
					list.add(new NotifyInAppRequest.InAppTimestamp(message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId(),
							message.inapp.timestamp));
				}

				settingsProvider.get().reset();

				ru.pelraro.notify.core.utils.Logger.debug(TAG, "Request inapp data with inapps: %s", Arrays.toString(list.toArray()));
				// The SERVER_ACTION_RESULT case in handleMessage processes a result of type
				// NotifyInAppResponse.
				RequestSender.send(TAG, requestProvider.get(), inAppRequestProvider.get().createInAppRequest(list));
			}
		}
	}

	// Initialization
	public final void initialize() {
		// If the property is absent, the method returns without subscribing, so nothing is
		// restored and handleMessage receives no bus events.
		if (!settingsProvider.get().hasProperty("notify_use_inapp")) {
			ru.pelraro.notify.core.utils.Logger.debug(TAG, "Disable inapp. Stop initialization");
		} else {
			messageBus.subscribe(
					Arrays.asList(new BusMessageType[] {
							BusMessageType.NOTIFY_INAPP_FETCH_DATA,
							BusMessageType.SERVER_ACTION_RESULT,
							BusMessageType.NOTIFY_MANAGER_MESSAGE_UPDATE_DATA,
							BusMessageType.NOTIFY_INAPP_LOGIC_EVENTS_HANDLER_FIRE,
							BusMessageType.NOTIFY_DOWNLOAD_BATCH,
							BusMessageType.NOTIFY_INAPP_REMOVE,
							BusMessageType.NOTIFY_API_CHANGE_USER_ID,
							BusMessageType.NOTIFY_INCORRECT_SIGNATURE,
							BusMessageType.NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED,
							BusMessageType.APP_STATE_TRACKER_APP_OPENED,
							BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION,
							BusMessageType.NOTIFY_MANAGER_URL_CLICK_ACTION,
							BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION,
							BusMessageType.NOTIFY_MANAGER_OPEN_ACTION,
							BusMessageType.NOTIFY_MANAGER_LANDING_CLOSED,
							BusMessageType.NOTIFY_MANAGER_LANDING_RENDER_FAILED,
							BusMessageType.NOTIFY_MANAGER_REQUEST_DATA}),
					this);
			if (!inAppStorage.isEmpty()) {
				// The loop iterates over a copy because it removes completed entries from storage
				// while walking through them.
				final Collection<NotifyInAppLogicData> list = new LinkedList<NotifyInAppLogicData>(inAppStorage.getAll());
				for (final NotifyInAppLogicData data : list) {
					// A duplicate id throws IllegalStateException and stops the restore; logics
					// restored before that point stay in the map.
					if (logics.containsKey(data.getMessageId())) {
						throw new IllegalStateException("All inapp keys must be unique");
					}
					// Data saved without a state is treated as INITIAL, and the state is set on
					// the same object handed to the new logic.
					if (data.state == null) {
						data.state = NotifyLogicStateEnum.INITIAL;
					}
					// Completed entries are deleted from storage and get no logic, so they do not
					// reappear on the next start.
					if (data.state == NotifyLogicStateEnum.COMPLETED) {
						ru.pelraro.notify.core.utils.Logger.debug(TAG, "Remove %s because message COMPLETED", data.getMessageId());
						inAppStorage.remove(data.getMessageId());
						continue;
					}

					try {
						final InAppNotifyLogic value = new InAppNotifyLogic(data, logicAdapter);
						logics.put(data.getMessageId(), value);
						value.initialize();
					} catch (final Exception ex) {
						final NotifyGcmMessage dataMessage = data.getMessage();
						String dataId;
						if (dataMessage.type == NotifyGcmMessage.MessageType.INAPP) {
							dataId = dataMessage.getMessageId();
						} else {
							if (dataMessage.extraData == null) {
								final JSONObject metadata = dataMessage.metadata;
								if (metadata != null) {
									dataMessage.extraData = metadata.toString();
								}
							}
							dataId = dataMessage.extraData;
						}
						ru.pelraro.notify.core.utils.ErrorLogger.log(TAG,
								ex,
								"Failed to init notify inapp logic %s (%s)",
								data.getMessageId(),
								dataId);
						statsProvider.get().sendEvent("NotifyMessageErrorType", "Invalid", null, dataId, 1);
						final String key = data.getMessageId();
						if (logics.remove(key) != null) {
							inAppStorage.remove(key);
							ru.pelraro.notify.core.utils.Logger.debug(TAG, "InApp with id %s removed", key);
						}
					}
				}
			}

			// The count is read after completed and failed entries were removed, so it reflects
			// only what is still stored.
			ru.pelraro.notify.core.utils.Logger.debug(TAG, "Restore from storage %s inapps", inAppStorage.size());
		}
	}

	/**
	 * The return value reports whether the event was handled; types not matched here end up
	 * returning false.
	 */
	@Override
	public final boolean handleMessage(@NonNull final Message msg) {
		// Extended tracing is used when the request listener reports it is enabled.
		final BusMessageType type = MessageBusUtils.getMessageType(msg, TAG, traceConfig.isExtendedLogEnabled() ? MessageBusUtils.TraceType.EXTENDED : MessageBusUtils.TraceType.NONE);
		switch (type) {
			// These three event types are broadcast to every logic, and the result is false when
			// no logics exist.
			case NOTIFY_INAPP_LOGIC_EVENTS_HANDLER_FIRE: {
				return dispatchToAll(msg);
			}
			case NOTIFY_DOWNLOAD_BATCH: {
				return dispatchToAll(msg);
			}
			case NOTIFY_INAPP_REMOVE: {
				return dispatchToAll(msg);
			}
			// User action events carry a Bundle whose notification_id names the target logic; if
			// the key is missing, the id is null and dispatchToLogic returns false.
			case NOTIFY_MANAGER_BUTTON_ACTION: {
				final Bundle data = MessageBusUtils.getArg(msg, Bundle.class);
				final String inAppId = data.getString("notification_id");
				return dispatchToLogic(msg, inAppId);
			}
			case NOTIFY_MANAGER_LANDING_CLOSED: {
				final Bundle data = MessageBusUtils.getArg(msg, Bundle.class);
				final String inAppId = data.getString("notification_id");
				return dispatchToLogic(msg, inAppId);
			}
			case NOTIFY_MANAGER_DISMISS_ACTION: {
				final Bundle data = MessageBusUtils.getArg(msg, Bundle.class);
				final String inAppId = data.getString("notification_id");
				return dispatchToLogic(msg, inAppId);
			}
			case NOTIFY_MANAGER_LANDING_RENDER_FAILED: {
				// A render failure carries the id as a plain String argument, not inside a Bundle.
				return dispatchToLogic(msg, MessageBusUtils.getArg(msg, String.class));
			}
			case NOTIFY_MANAGER_OPEN_ACTION: {
				final Bundle data = MessageBusUtils.getArg(msg, Bundle.class);
				final String inAppId = data.getString("notification_id");
				return dispatchToLogic(msg, inAppId);
			}
			case NOTIFY_MANAGER_URL_CLICK_ACTION: {
				// For URL clicks the Bundle is read from argument index 0.
				final Bundle data = MessageBusUtils.getArg(msg, Bundle.class, 0);
				final String inAppId = data.getString("notification_id");
				return dispatchToLogic(msg, inAppId);
			}
			case NOTIFY_MANAGER_REQUEST_DATA: {
				final String inAppId = MessageBusUtils.getArg(msg, String.class, 0);
				return dispatchToLogic(msg, inAppId);
			}
			// Saves the logic's current data under the id, but only when both a stored entry and a
			// live logic exist. An unknown id returns false and creates no entry.
			case NOTIFY_MANAGER_MESSAGE_UPDATE_DATA: {
				final String inAppId = MessageBusUtils.getArg(msg, String.class);
				final NotifyInAppLogicData cacheData = inAppStorage.get(inAppId);
				final InAppNotifyLogic logic = logics.get(inAppId);
				if (cacheData == null || logic == null) {
					return false;
				}
				// XXX: Is it need check for correct logic instance?
				inAppStorage.save(inAppId, (NotifyInAppLogicData) logic.data);
				return true;
			}
			// A valid NotifyInAppResponse is processed message by message, using the same delete
			// and create rules as the push path.
			case SERVER_ACTION_RESULT:
				boolean handleCheck = false;
				final ResponseBase handle = MessageBusUtils.getArg(msg, ResponseBase.class);
				if (handle instanceof NotifyInAppResponse && handle.isValid()) {
					final NotifyInAppResponse response = (NotifyInAppResponse) handle;
					if (response != null) {
						// Messages are applied in response order, so a list that deletes an id and
						// then sends it again ends with a fresh logic for that id.
						for (final NotifyGcmMessage message : response.inapp_messages) {
							// First handle remove from server-side
							// and after th update this inapp
							if (message.deleted != null && message.deleted == 1) {
								ru.pelraro.notify.core.utils.Logger.debug(TAG, "Handle remove inapp %s", (message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId()));

								String inAppId;
								boolean result = false;
								if (message.type == NotifyGcmMessage.MessageType.INAPP) {
									inAppId = message.getMessageId();
								} else {
									inAppId = message.getPushId();
								}

								if (logics.remove(inAppId) != null) {
									inAppStorage.remove(inAppId);

									result = true;
									ru.pelraro.notify.core.utils.Logger.debug(TAG, "InApp with id %s removed", inAppId);
								}

								if (result) {
									messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_REMOVE, message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId()));
									String statsId;
									if (message.type == NotifyGcmMessage.MessageType.INAPP) {
										statsId = message.getMessageId();
									} else {
										if (message.extraData == null) {
											final JSONObject metadata = message.metadata;
											if (metadata != null) {
												message.extraData = metadata.toString();
											}
										}
										statsId = message.extraData;
									}
									statsProvider.get().sendEvent("InAppStatus", "Removed", null, statsId, 1);
								}
							} else {
								if (message.timestamp == 0) {
									message.timestamp = System.currentTimeMillis();
								}

								final NotifyInAppLogicData data = new NotifyInAppLogicData(message);

								String statsId;
								if (message.type == NotifyGcmMessage.MessageType.INAPP) {
									statsId = message.getMessageId();
								} else {
									if (message.extraData == null) {
										final JSONObject metadata = message.metadata;
										if (metadata != null) {
											message.extraData = metadata.toString();
										}
									}
									statsId = message.extraData;
								}

								if (inAppStorage.contains(data.getMessageId())) {
									messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_REMOVE, data.getMessageId()));
									statsProvider.get().sendEvent("InAppStatus", "Updated", null, statsId, 1);
								} else {
									statsProvider.get().sendEvent("InAppStatus", "Received", null, statsId, 1);
								}

								inAppStorage.save(data.getMessageId(), data);

								try {
									final InAppNotifyLogic value = new InAppNotifyLogic(data, logicAdapter);
									logics.put(data.getMessageId(), value);
									value.initialize();
								} catch (final Exception ex) {
									final NotifyGcmMessage dataMessage = data.getMessage();
									String dataId;
									if (dataMessage.type == NotifyGcmMessage.MessageType.INAPP) {
										dataId = dataMessage.getMessageId();
									} else {
										if (dataMessage.extraData == null) {
											final JSONObject metadata = dataMessage.metadata;
											if (metadata != null) {
												dataMessage.extraData = metadata.toString();
											}
										}
										dataId = dataMessage.extraData;
									}
									ru.pelraro.notify.core.utils.ErrorLogger.log(TAG,
											ex,
											"Failed to init notify inapp logic %s (%s)",
											data.getMessageId(),
											dataId);
									statsProvider.get().sendEvent("NotifyMessageErrorType", "Invalid", null, dataId, 1);
									final String key = data.getMessageId();
									if (logics.remove(key) != null) {
										inAppStorage.remove(key);
										ru.pelraro.notify.core.utils.Logger.debug(TAG, "InApp with id %s removed", key);
									}
								}
							}
						}
						handleCheck = true;
					}
				}
				// Any response other than a valid NotifyInAppResponse returns true only if it is
				// an InstanceApiResponse, which also retries a deferred fetch. Every other
				// response type returns false.
				if (!handleCheck) {
					boolean isHandlerTokenRequest = false;
					if (handle instanceof InstanceApiResponse) {
						isHandlerTokenRequest = true;
						if (waitingForInstanceSecret) {
							waitingForInstanceSecret = false;
							requestUpdate();
						}
					}
					if (!isHandlerTokenRequest) {
						return false;
					}
				}
				return true;
			case NOTIFY_INAPP_FETCH_DATA:
				requestUpdate();
				return true;
			// An app-open event triggers a fetch only when settings report registration; otherwise
			// it breaks out of the switch and returns false.
			case APP_STATE_TRACKER_APP_OPENED:
				if (settingsProvider.get().isRegistered()) {
					requestUpdate();
					return true;
				}
				break;
			case NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED:
				return handleGcmMessage(MessageBusUtils.getArg(msg, NotifyGcmMessage.class));
			// The blocked notification's id arrives as a plain String argument.
			case NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER:
				return dispatchToLogic(msg, MessageBusUtils.getArg(msg, String.class));
			// A user id change or an incorrect signature removes every live logic, clears its
			// storage entry, and sends a REMOVE broadcast and a Removed statistic for each one.
			case NOTIFY_API_CHANGE_USER_ID:
			case NOTIFY_INCORRECT_SIGNATURE:
				// The loop walks a copy because it removes entries from the map as it goes.
				List<InAppNotifyLogic> list = new ArrayList<InAppNotifyLogic>(logics.values());
				for (InAppNotifyLogic inAppNotifyLogic : list) {
					final NotifyGcmMessage message = inAppNotifyLogic.data.getMessage();
					{
						ru.pelraro.notify.core.utils.Logger.debug(TAG, "Handle remove inapp %s", (message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId()));
						String inAppId;
						boolean result = false;
						if (message.type == NotifyGcmMessage.MessageType.INAPP) {
							inAppId = message.getMessageId();
						} else {
							inAppId = message.getPushId();
						}

						// The key removed here is derived from the message again, not taken from
						// the map entry.
						if (logics.remove(inAppId) != null) {
							inAppStorage.remove(inAppId);

							result = true;
							ru.pelraro.notify.core.utils.Logger.debug(TAG, "InApp with id %s removed", inAppId);
						}

						if (result) {
							messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_REMOVE, message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId()));
							String statsId;
							if (message.type == NotifyGcmMessage.MessageType.INAPP) {
								statsId = message.getMessageId();
							} else {
								if (message.extraData == null) {
									final JSONObject metadata = message.metadata;
									if (metadata != null) {
										message.extraData = metadata.toString();
									}
								}
								statsId = message.extraData;
							}
							statsProvider.get().sendEvent("InAppStatus", "Removed", null, statsId, 1);
						}
					}
				}
				// Returns true even when there were no logics to remove.
				return true;
		}
		return false;
	}
}

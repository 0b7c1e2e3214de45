/*
 * Declares how callers obtain the analytics API and hand off in-app logic factories, push logic
 * factories and built notification logic for dispatch.
 */
package app.events;

import androidx.annotation.NonNull;

import app.notify.logic.BaseNotifyLogic;
import app.notify.logic.factory.InAppLogicStateFactory;
import app.notify.logic.factory.PushLogicStateFactory;

public interface ApiHandler {

    AnalyticsApi getApi();

    void dispatchEvent(@NonNull InAppLogicStateFactory logicFactory);

    void dispatchRequest(@NonNull PushLogicStateFactory logicFactory);

    void dispatchMessage(@NonNull BaseNotifyLogic logic);
}

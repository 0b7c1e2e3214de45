/*
 * Marker interface that gives push components the Refreshable contract, adding no members.
 */
package app.inapp;

import ru.pelraro.notify.core.api.Refreshable;

public interface PushComponent extends Refreshable
{

}

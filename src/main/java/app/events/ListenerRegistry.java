/*
 * Maps a string key to a list of listeners, starting empty and mutable.
 */
package app.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ListenerRegistry {
    Map<String, List<EventListener>> listeners = new HashMap<>();
}

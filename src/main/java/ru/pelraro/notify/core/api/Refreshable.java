/*
 * A single refresh operation. TaskBatch hands these out lazily as pending tasks.
 */
package ru.pelraro.notify.core.api;

public interface Refreshable {

    void refresh();

}

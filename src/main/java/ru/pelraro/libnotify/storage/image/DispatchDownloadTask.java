/*
 * Carries one loadBitmapAsync request onto the dispatcher thread. When it runs on another thread,
 * it posts a copy of itself to the dispatcher. When it runs on the dispatcher, it attaches the
 * callback to the url's task, creating the task and the shared bitmap cache if they are missing.
 * It then starts the load and logs any exception it throws.
 */
package ru.pelraro.libnotify.storage.image;

import ru.pelraro.notify.core.utils.ErrorLogger;

final class DispatchDownloadTask implements Runnable {

    final ImageDownloadManager manager;
    final String url;
    final BitmapCallback callback;
    final String id;

    DispatchDownloadTask(ImageDownloadManager downloadManager, String url, BitmapCallback callback, String id) {
        manager = downloadManager;
        this.url = url;
        this.callback = callback;
        this.id = id;
    }

    @Override
    public final void run() {
        // ImageDownloadTask.load throws IllegalStateException off the dispatcher thread, so the
        // work is reposted instead of being done here.
        if (!manager.dispatcher.getCallbacks().isCurrentThread()) {
            manager.dispatcher.getCallbacks().post(new DispatchDownloadTask(manager, this.url, callback, id));
        } else {
            ImageDownloadTask task = manager.tasks.get(this.url);
            if (task == null) {
                if (ImageDownloadManager.bitmapCache == null) {
                    ImageDownloadManager.bitmapCache = new BitmapCache(manager);
                }
                task = new ImageDownloadTask(this.url, ImageDownloadManager.bitmapCache, manager.storageProvider);
                manager.tasks.put(this.url, task);
                task.callbacks.add(new RemoveTaskCallback(manager, this.url) );
            }
            task.callbacks.add(callback);

            try {
                task.load(manager.requestBuilder, manager.requestFactory.get(), manager.dispatcher);
            } catch (Exception e) {
                ErrorLogger.log("NotifyDownloadManagerImpl", e, "Failed init download %s for %s", this.url, this.id);
            }
        }
    }
}

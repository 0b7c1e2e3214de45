/*
 * Owns the threads the notify core runs on: one named worker thread that delivers message bus
 * callbacks, and a fixed background executor whose threads come from BackgroundThreadFactory. Both
 * share the same uncaught exception handler. The executor refuses tasks through the given
 * rejection handler.
 */
package ru.pelraro.notify.core.api;

import androidx.annotation.NonNull;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.notify.core.utils.components.MessageBusListener;

final class WorkerThreadPool {

	static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

	final ThreadPoolExecutor executor;
	final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	final RejectedExecutionHandler rejectedExecutionHandler;
	final CoreWorkerThread worker;

	WorkerThreadPool(@NonNull final Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
					 @NonNull final RejectedExecutionHandler rejectedExecutionHandler,
					 @NonNull final MessageBusListener listener) {
		// Both handlers are assigned before this is passed to BackgroundThreadFactory below,
		// because the factory reads the exception handler from this object whenever it creates a
		// thread.
		this.uncaughtExceptionHandler = uncaughtExceptionHandler;
		this.rejectedExecutionHandler = rejectedExecutionHandler;

		// A single thread carrying the listener and the same exception handler as the pool
		// threads.
		worker = new CoreWorkerThread("notify_core_worker", listener, uncaughtExceptionHandler);
		// Pool with 4 core and 4 maximum threads and an unbounded LinkedBlockingQueue. Once 4
		// threads are busy, further tasks wait in the queue instead of starting new threads, so
		// the rejection handler is reached only when the queue cannot accept or the executor has
		// been shut down.
		executor = new ThreadPoolExecutor(4, 4, 30, KEEP_ALIVE_UNIT, new java.util.concurrent.LinkedBlockingQueue<Runnable>(),
				new BackgroundThreadFactory(this), rejectedExecutionHandler);
		// Lets even core threads end after 30 idle seconds, so an idle pool shrinks to zero
		// threads and starts new ones for later tasks.
		executor.allowCoreThreadTimeOut(true);
	}

}

/*
 * Runs work either on the main thread, through a static Handler bound to the main Looper, or in
 * the background through a cached thread pool that is created when first needed. The main-thread
 * methods are static, while execute goes through the single instance, which owns the pool.
 */
package app.art.android.eplus.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskScheduler {
	public static final TaskScheduler instance = new TaskScheduler();
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private ExecutorService executor;

	/**
	 * Runs task on the main thread after delayMillis.
	 */
	public static void postDelayed(Runnable task, int delayMillis) {
		mainHandler.postDelayed(task, delayMillis);
	}

	public static void runOnMainThread(Runnable task) {
		mainHandler.post(task);
	}

	/**
	 * Behaves the same as runOnMainThread.
	 */
	public static void runOnUiThread(Runnable task) {
		mainHandler.post(task);
	}

	public void execute(Runnable task) {
		if (getExecutor() != null) {
			executor.execute(task);
		} else {
			new Thread(task).start();
		}
	}

	private TaskScheduler() {
	}

	/**
	 * The cached pool reuses idle threads and adds new ones as needed. It is created on the first
	 * execute and kept for the instance's lifetime.
	 */
	private ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

}

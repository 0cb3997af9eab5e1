package com.misanix.teacher.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the caller's thread, one at a time in the order given, so replies are handled in
 * order. A task that throws is logged and the next one still runs.
 */
public class ThreadHelper {
	private static ThreadHelper threadHelper;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized ThreadHelper getInstance() {
		if (threadHelper == null) {
			threadHelper = new ThreadHelper();
		}
		return threadHelper;
	}

	public void addThread(final Runnable runnable) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

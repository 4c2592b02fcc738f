package com.ralsalor.common.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the thread pool utilities: the pools' threads are daemons, so they never keep the JVM
 * alive.
 */
public class ThreadPoolUtil {

	protected static final ThreadFactory daemonThreadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable r) {
			final Thread t = Executors.defaultThreadFactory().newThread(r);
			t.setDaemon(true);
			return t;
		}
	};

	protected ThreadPoolUtil() {
	}
}

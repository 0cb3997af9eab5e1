package com.huawei.hms.support.api.client;

/**
 * Stand-in for the HMS pending call result: await() blocks until the result is there.
 */
public interface PendingResult<R> {
	R await();
}

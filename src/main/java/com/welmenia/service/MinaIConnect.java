/*
 * Session events that MinaClient forwards, each passing the client that raised it.
 */
package com.welmenia.service;

import org.apache.mina.core.session.IdleStatus;

public interface MinaIConnect {

	void sessionOpened(MinaClient minaClient);

	void sessionIdle(MinaClient minaClient, IdleStatus arg1);

	void sessionClosed(MinaClient minaClient);

	void messageSent(MinaClient minaClient, Object arg1);

	void messageReceived(MinaClient minaClient, Object msg);

}

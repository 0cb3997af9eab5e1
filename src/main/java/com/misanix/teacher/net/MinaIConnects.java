/*
 * Callbacks through which MinaClients forwards MINA session events, each passing the client itself
 * along with any message or idle status.
 */
package com.misanix.teacher.net;

import org.apache.mina.core.session.IdleStatus;

public interface MinaIConnects {

	public void sessionOpened(MinaClients connect);
	
	public void sessionIdle(MinaClients connect, IdleStatus status);
	
	public void sessionClosed(MinaClients connect);
	
	public void messageSent(MinaClients connect, Object message);
	
	public void messageReceived(MinaClients connect, Object message);
}

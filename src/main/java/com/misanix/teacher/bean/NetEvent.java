/*
 * Holds one connectivity snapshot, fixed in the constructor with no setters, so subscribers cannot
 * change a posted event.
 */
package com.misanix.teacher.bean;

/**
 * EventBus event: the network state after a change.
 */
public class NetEvent {
	private boolean connected;
	private boolean mobile;
	private boolean wifi;

	/**
	 * NetReceiver derives all three flags from one network type, so mobile and wifi are never both
	 * true, and both are false when connected is false.
	 */
	public NetEvent(boolean connected, boolean mobile, boolean wifi) {
		this.connected = connected;
		this.mobile = mobile;
		this.wifi = wifi;
	}

	public boolean isConnected() {
		return connected;
	}
	public boolean isMobile() {
		return mobile;
	}
	public boolean isWifi() {
		return wifi;
	}
}

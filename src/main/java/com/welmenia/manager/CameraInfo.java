/*
 * Holds where a camera's media is relayed, as filled from the control server's camera reply. The
 * relay address and port have getters for readers; the status, relay status and keyword fields
 * have setters alone.
 */
package com.welmenia.manager;

/**
 * Where a camera's media is relayed, from the control server's camera reply.
 */
public class CameraInfo {
	private int status;
	private String transpondIP;
	private int transpondPort;
	private String transpondStatus;
	private String keyword;

	public void setStatus(int status) {
		this.status = status;
	}
	public String getTranspondIP() {
		return transpondIP;
	}
	public void setTranspondIP(String transpondIP) {
		this.transpondIP = transpondIP;
	}
	public int getTranspondPort() {
		return transpondPort;
	}
	public void setTranspondPort(int transpondPort) {
		this.transpondPort = transpondPort;
	}
	public void setTranspondStatus(String transpondStatus) {
		this.transpondStatus = transpondStatus;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}

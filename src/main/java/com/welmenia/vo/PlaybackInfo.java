/*
 * A serializable holder for one playback entry: its id, the forwarding IP and port, and a
 * timeQuantum string. It only stores values; an unset port reads as 0 and unset strings as null.
 */
package com.welmenia.vo;

import java.io.Serializable;

public class PlaybackInfo implements Serializable{

	/** 回看ID **/
	private String playbackId;
	/** 回看IP **/
	private String transpondIP;
	/** 回看端口 **/
	private int transpondPort;

	/**
	 * Kept as a plain string; nothing here parses or checks its format.
	 */
	private String timeQuantum;

	public String getPlaybackId() {
		return playbackId;
	}

	public void setPlaybackId(String playbackId) {
		this.playbackId = playbackId;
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

	public String getTimeQuantum() {
		return timeQuantum;
	}

	public void setTimeQuantum(String timeQuantum) {
		this.timeQuantum = timeQuantum;
	}

}

package com.welmenia.pojo;

/**
 * The control server's address from the master HTTP reply; strIP stays null until set.
 */
public class ServerInfo {
	private String strIP;
	private int nPort;

	public String getStrIP() {
		return strIP;
	}
	public void setStrIP(String strIP) {
		this.strIP = strIP;
	}
	public int getnPort() {
		return nPort;
	}
	public void setnPort(int nPort) {
		this.nPort = nPort;
	}
}

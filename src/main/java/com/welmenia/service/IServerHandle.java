/*
 * Business callbacks for data received from the server and for confirmed sends.
 */
package com.welmenia.service;

public interface IServerHandle {
	public void backData(Object message);
	public void sendDataSuccess(Object message);
}

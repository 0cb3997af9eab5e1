/*
 * Callbacks a consumer implements to receive decoded video frames and audio samples.
 */
package com.valvovio;

public interface SdkHandle {
	public void videoDataCallback(byte[] szData, int nLen, long lTime,int nWidth, int nHeight, String sMalv);
	public void audioDataCallback(byte[] szData, int nLen, int sampleRate, int channel, int bitSample);
}

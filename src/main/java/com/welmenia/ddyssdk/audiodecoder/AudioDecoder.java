package com.welmenia.ddyssdk.audiodecoder;

/**
 * Wraps a native audio codec loaded from the DongAudioDecoder library, with calls for init,
 * release, and decoding or encoding one frame; the two public long fields hold state for the
 * native side.
 */
public class AudioDecoder {

	public long jniHandle = 0; // 与Jni文件中理解的句柄相对应
	public long jniBuffer = 0;

	static { // 动态链接库的加载
		System.loadLibrary("DongAudioDecoder");
	}

	public native boolean initialize(int type); // 初始译码器, type为译码器类型,注意:参照程序里的音频定义类型

	public native int decoderFrame(byte[] in, int inLen, byte[] out); // 译码一帧

	/**
	 * 释放译码器
	 */
	public native boolean release();

	public native boolean isInitialize(); // 译码器是否已经初始化

	public native int encoderFrame(byte[] in, int inLen, byte[] out); // 编码一帧
}

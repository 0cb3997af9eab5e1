/*
 * Holds audio stream settings as public fields: media type, data format, channel count, sample
 * rate, bit rate and timestamp, along with the fields blank and blank2 and an end marker.
 */
package com.welmenia.pojo;

public class AudioParameter {

	public short mediaType;//1(2) 媒体类型
	public byte dataFormat;//1(1) 数据格式
	public byte blank;//1(1)
	public byte channel;//1(1) 声道个数
	public int blank2;//1(4)
	public int sampleRate;//1(4) 采样率
	public int bitRate;//1(4) 码率
	public long timestamp;//1(8) 时间戳
	public byte terminator;//1(1) 有效数据结束符
	
	public AudioParameter() {
		super();
	}

	/**
	 * Assigns each argument to the field of the same name; the byte sizes in the trailing field
	 * comments add up to 26.
	 */
	public AudioParameter(short mediaType, byte dataFormat, byte blank,
			byte channel, int blank2, int sampleRate, int bitRate,
			long timestamp, byte terminator) {
		this.mediaType = mediaType;
		this.dataFormat = dataFormat;
		this.blank = blank;
		this.channel = channel;
		this.blank2 = blank2;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
		this.timestamp = timestamp;
		this.terminator = terminator;
	}

}

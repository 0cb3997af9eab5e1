/*
 * Holds one audio media packet as public fields: media type, sequence number, timestamp, payload
 * bytes and an end-of-data marker, set one by one or all at once.
 */
package com.welmenia.pojo;

public class AudioData {

	public short mediaType;//1(2) 媒体类型
	public short sequence;//1(2) 包序号
	public long timestamp;//1(8) 时间戳
	public byte[] mediaData;//1(124/940/1388） 媒体数据
	public byte terminator;//1(1) 有效数据结束符
	
	public AudioData() {
		super();
	}

	public AudioData(short mediaType, short sequence, long timestamp,
			 byte[] mediaData, byte terminator) {
		this.mediaType = mediaType;
		this.sequence = sequence;
		this.timestamp = timestamp;
		// The array reference is stored as passed, so later changes by the caller show through
		// mediaData.
		this.mediaData = mediaData;
		this.terminator = terminator;
	}

}

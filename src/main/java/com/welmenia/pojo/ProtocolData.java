/*
 * Pairs a protocol type number with a body byte buffer; the constructor and setter keep the
 * caller's array reference rather than a copy.
 */
package com.welmenia.pojo;

import java.util.Arrays;

public class ProtocolData {

	/**
	 * 主协议类型
	 */
	private int nType;
	/**
	 * 包体缓存
	 */
	private byte[] buf;
 
	
	/**
	 * Prints every buffer byte as a signed decimal, so long bodies give long strings.
	 */
	@Override
	public String toString() {
		return "ProtocolData [nType=" + nType + ", buf=" + Arrays.toString(buf) + "]";
	}
	public ProtocolData() {
		super();
	}
	public ProtocolData(int type, byte[] buf) {
		super();
		this.nType = type;
		this.buf = buf;
	}
	public int getnType() {
		return nType;
	}
	public void setnType(int type) {
		this.nType = type;
	}
	public byte[] getBuf() {
		return buf;
	}
	public void setBuf(byte[] buf) {
		this.buf = buf;
	}
	
}

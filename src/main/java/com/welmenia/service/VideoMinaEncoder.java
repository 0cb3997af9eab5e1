/*
 * Frames outgoing byte[] messages as a length, a type byte, the body and a trailing zero byte,
 * encrypting with the shared public key once the greeting is done.
 */
package com.welmenia.service;

import com.welmenia.security.CRSAsecure;
import com.welmenia.utility.GlobalValue;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class VideoMinaEncoder extends ProtocolEncoderAdapter {
	private byte type = 0x00;
	private byte end = 0x00;
	private byte GREETING = 0x10;
	private CRSAsecure crsAsecure = new CRSAsecure();
	public VideoMinaEncoder(byte type, byte end) {
	}
	@Override
	public void encode(IoSession ioSession, Object obj, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
		try {
			byte[] SendArray = (byte[]) obj;
			if (GlobalValue.getInstance().isEncode()) { //加密
				// Before the greeting completes, frames are sent unencrypted with type 0x10.
				if (GlobalValue.getInstance().isGreetingOK()) {
					type = 0x00;
					SendArray = crsAsecure.encrypt(GlobalValue.getInstance().getPublicKey(),true,SendArray);
				} else { //加密中。。。
					type = GREETING;
				}
			}else{
				type = 0x00;
			}
			IoBuffer buffer = IoBuffer.allocate(4+SendArray.length+2);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// The length covers the type, body and end byte: a 5-byte body gives 7, and 11 bytes
			// in total; when encrypted, 5 bytes grow to 40 and the field is 42.
			buffer.putInt(SendArray.length+2);
			buffer.put(type);
			buffer.put(SendArray);
			buffer.put(end);
			buffer.flip();
			protocolEncoderOutput.write(buffer);
		}catch (Exception e){

		}
	}
}

/*
 * Splits little-endian, length-prefixed frames into ProtocolData, decrypting the body with the
 * shared private key once encryption is on and the greeting has completed. The class-wide lock
 * serializes decoding across all instances.
 */
package com.welmenia.service;

import com.welmenia.pojo.ProtocolData;
import com.welmenia.security.CRSAsecure;
import com.welmenia.utility.GlobalValue;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class VideoMinaDecoder extends  CumulativeProtocolDecoder {
private int MAX_LENTH = 512000;
	private CRSAsecure mCRSAsecure = new CRSAsecure();


	@Override
	protected boolean doDecode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
		synchronized (VideoMinaDecoder.class) {
			try{
			ioBuffer.order(ByteOrder.LITTLE_ENDIAN);
			if (ioBuffer.prefixedDataAvailable(4, MAX_LENTH)) {
				int lenth = ioBuffer.getInt();
				byte bt = ioBuffer.get();
				// Frame layout: an int length L, a type byte, L-2 body bytes, and one trailing
				// byte that is read and discarded; L=10 gives 8 body bytes.
				byte[] bytes = new byte[lenth - 2];
				ioBuffer.get(bytes);
				ioBuffer.get();
				//秘钥交流完成
				if (bt != 1 && bt != 2) {
					if (GlobalValue.getInstance().isEncode() && GlobalValue.getInstance().isGreetingOK()) {
						String privateKey = GlobalValue.getInstance().getPrivateKey();
						// Each 8 bytes decrypt to 1, so an 8-byte body becomes 1 byte.
						bytes = mCRSAsecure.decrypt(privateKey, false, bytes);
					}
				}
				ProtocolData message = new ProtocolData();
				message.setnType(bt);
				message.setBuf(bytes);
				protocolDecoderOutput.write(message);
				return true;
			}
			}catch (Exception e){
				// The frame cannot be read (too long, or not decrypted): the session is closed,
				// so the stream reconnects instead of stalling on it.
				e.printStackTrace();
				ioSession.close(true);
				return false;
			}
			return false;
		}
	}
}

/*
 * Cuts little-endian, length-prefixed frames out of the accumulated input and emits them as
 * ProtocolData, Blowfish-decrypting the body when the shared SecurityInfo reports 0x05. Returning
 * true asks CumulativeProtocolDecoder to try for another frame; returning false waits for more
 * bytes.
 */
package com.welmenia.service;

import com.welmenia.pojo.ProtocolData;
import com.welmenia.pojo.SecurityInfo;
import com.welmenia.security.Blowfish;
import com.welmenia.utility.GlobalValue;

import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MinaDecoder extends  CumulativeProtocolDecoder {
	private Blowfish blowfish;
	private int MAX_LENTH = 512000;
	//秘钥是否加去密
	private byte BLOWFISH = 0x05;

	@Override
	protected boolean doDecode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
		SecurityInfo securityInfo = GlobalValue.getInstance().getSecurityInfo();
		ioBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// Frame layout: an int length L, one type byte, then L-1 body bytes.
		if (ioBuffer.prefixedDataAvailable(4, MAX_LENTH)) {
			int lenth = ioBuffer.getInt();
			byte bte = ioBuffer.get();
			// Keeps the low four bits, moved into the high nibble: 0x05 becomes 0x50.
			byte pType = (byte) (bte<<4);
			byte[] bytes = new byte[lenth - 1];
			ioBuffer.get(bytes);
			//秘钥交流完成
			byte[] decrypt = null;
			if (securityInfo != null &&securityInfo.getSecure() == BLOWFISH) {
				if(blowfish == null){
					blowfish = new Blowfish();
				}
				// The cipher is re-keyed on every frame from the current global key.
				blowfish.gBlowFishInit(GlobalValue.getInstance().getSecurityInfo().getBlowFishKeyword().getBytes());
				byte[] doDecrypt = blowfish.doDecrypt(bytes);
				// The last byte of the result is dropped, just as the other branch drops the last
				// byte of the body.
				decrypt = Arrays.copyOf(doDecrypt,doDecrypt.length-1);
			} else { //未交换秘钥
				decrypt = Arrays.copyOf(bytes,bytes.length-1);
			}
			ProtocolData data = new ProtocolData();
			data.setnType(pType);
			data.setBuf(decrypt);
			protocolDecoderOutput.write(data);
			return true;
		}
		return false;
	}
}

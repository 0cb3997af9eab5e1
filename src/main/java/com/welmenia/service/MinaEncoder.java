/*
 * Frames each outgoing byte[] as a little-endian length, one header byte and a body, choosing the
 * body from the shared SecurityInfo: CRSAsecure for 0x04, Blowfish for 0x05, otherwise plain. A
 * zero byte is appended to the payload before any encryption.
 */
package com.welmenia.service;

import android.util.Log;

import com.welmenia.pojo.SecurityInfo;
import com.welmenia.security.Blowfish;
import com.welmenia.security.CRSAsecure;
import com.welmenia.utility.GlobalValue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MinaEncoder extends ProtocolEncoderAdapter {
	private byte type = 0;
	//秘钥是否加去密
	private byte  CRSA= 0x04;
	private byte BLOWFISH = 0x05;
	private CRSAsecure crsAsecure = new CRSAsecure();
	private Blowfish blowfish = new Blowfish();


	@Override
	public void encode(IoSession ioSession, Object obj, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
		SecurityInfo securityInfo = GlobalValue.getInstance().getSecurityInfo();
		byte[] SendArray = (byte[])obj;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(SendArray.length+1);
		baos.write(SendArray);
		baos.write(new byte[]{0});
		byte[] byteArray = baos.toByteArray();
		baos.close();
		IoBuffer buffer;
		//判断是否需要加密
		if (securityInfo != null && securityInfo.getSecure() == CRSA) { //需要加密
			byte[] encrypt = crsAsecure.encrypt(securityInfo.getKeyword(),true, byteArray);

			buffer = IoBuffer.allocate(4+encrypt.length+1);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// The length counts the header byte plus the encrypted body; a 3-byte payload becomes
			// 4 bytes, then 32 encrypted bytes, so the field is 33.
			buffer.putInt((encrypt.length+1));
			buffer.put((byte) (CRSA<<4));
			buffer.put(encrypt);
		}else if(securityInfo != null && securityInfo.getSecure() == BLOWFISH){
			// The class-wide lock serializes key setup and encryption across all encoder
			// instances.
			synchronized (MinaEncoder.class){
					// With no key, the cipher is not re-initialized and encrypts with its existing
					// state.
					if(GlobalValue.getInstance().getSecurityInfo().getBlowFishKeyword() == null) {
						Log.e("9527","加解密算法出现了问题");
					} else {
						blowfish.gBlowFishInit(GlobalValue.getInstance().getSecurityInfo().getBlowFishKeyword().getBytes());
					}
					byte[] bytes = blowfish.doEncrypt(byteArray);
					buffer = IoBuffer.allocate(4+bytes.length+1);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					buffer.putInt((bytes.length+1));
					buffer.put((byte)(BLOWFISH<<4));
					buffer.put(bytes);
			}
		}
		else {
			buffer = IoBuffer.allocate(4+byteArray.length+1);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt((byteArray.length+1));
			// type is never changed, so plain frames always carry header 0; a 3-byte payload gives
			// a length of 5 and 9 bytes in total.
			buffer.put(type);
			buffer.put(byteArray);
		}
		// flip makes the written bytes readable from the start for the output.
		buffer.flip();
		protocolEncoderOutput.write(buffer);
	}
}

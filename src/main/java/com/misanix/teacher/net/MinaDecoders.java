/*
 * Splits the incoming byte stream into frames made of a 4-byte big-endian length followed by that
 * many bytes, and emits each payload as a UTF-8 String.
 */
package com.misanix.teacher.net;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MinaDecoders  extends CumulativeProtocolDecoder{

	/**最大的数据包长度*/
	private int MAX_LENTH = 50*1024*1000;

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		in.order(ByteOrder.BIG_ENDIAN);
		boolean result = false;
		// Returning false keeps partial data buffered until the whole frame arrives.
		if(in.prefixedDataAvailable(4,MAX_LENTH)){
			int lenth = in.getInt();
			byte[] bytes = new byte[lenth];
			in.get(bytes);
			out.write(new String(bytes,"UTF-8"));
			result = true;
		}
		return result;
	}

}

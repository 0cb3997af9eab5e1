/*
 * Frames each outgoing byte[] with its length as a 4-byte big-endian prefix, the same layout the
 * decoder reads.
 */
package com.misanix.teacher.net;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MinaEncoders  extends ProtocolEncoderAdapter{

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {

		// A message that is not a byte[] throws here; a 3-byte payload becomes a 7-byte buffer.
		byte[] SendArray = (byte[]) message;
		IoBuffer buffer = IoBuffer.allocate(SendArray.length + 4);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(SendArray.length);
		buffer.put(SendArray);
		buffer.flip();
		out.write(buffer);
	}
}

/*
 * Feeds VideoMinaDecoder one little-endian 16-byte frame whose leading int is 600000, over the
 * decoder's limit. It expects the decoder to start closing the DummySession.
 */
package com.welmenia.service;

import static org.junit.Assert.assertTrue;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.junit.Test;

/** The media link's frame decoder on a frame it cannot take. */
public class VideoMinaDecoderTest {
	@Test
	public void aFrameOverTheLimitClosesTheSession() throws Exception {
		DummySession session = new DummySession();
		IoBuffer frame = IoBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		frame.putInt(600000).put((byte) 1).put(new byte[11]).flip();
		// Only an output object is needed: flush does nothing, because the test inspects the
		// session, not decoded messages.
		ProtocolDecoderOutput out = new AbstractProtocolDecoderOutput() {
			@Override
			public void flush(org.apache.mina.core.filterchain.IoFilter.NextFilter nextFilter, IoSession s) {
			}
		};
		new VideoMinaDecoder().decode(session, frame, out);
		assertTrue(session.isClosing());
	}
}

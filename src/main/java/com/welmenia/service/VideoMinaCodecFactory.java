/*
 * Supplies the media link's codec to a MINA filter chain. One VideoMinaEncoder, built from the
 * constructor's type and end bytes, and one VideoMinaDecoder are handed to every session that
 * asks.
 */
package com.welmenia.service;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * The media link's codec: VideoMinaEncoder(type, end) and VideoMinaDecoder.
 */
public class VideoMinaCodecFactory implements ProtocolCodecFactory {
	private ProtocolEncoder encoder;
	private ProtocolDecoder decoder = new VideoMinaDecoder();

	public VideoMinaCodecFactory(byte type, byte end) {
		encoder = new VideoMinaEncoder(type, end);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}

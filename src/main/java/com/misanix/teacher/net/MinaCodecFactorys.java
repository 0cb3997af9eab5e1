/*
 * Gives Mina's codec filter its encoder and decoder. The same two instances serve every session,
 * so MinaEncoders and MinaDecoders must keep no per-session state in their fields.
 */
package com.misanix.teacher.net;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * The chat link's codec: a big-endian length, then the UTF-8 JSON.
 */
public class MinaCodecFactorys implements ProtocolCodecFactory {
	private ProtocolEncoder encoder = new MinaEncoders();
	private ProtocolDecoder decoder = new MinaDecoders();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}

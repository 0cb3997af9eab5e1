/*
 * Supplies the control link's codec to a MINA filter chain. Every session gets the same
 * MinaEncoder and MinaDecoder, both created once with the factory.
 */
package com.welmenia.service;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * The control link's codec: MinaEncoder and MinaDecoder.
 */
public class MinaCodecFactory implements ProtocolCodecFactory {
	/**
	 * These instances are shared by all sessions, so any per-session state cannot live in their
	 * fields.
	 */
	private ProtocolEncoder encoder = new MinaEncoder();
	private ProtocolDecoder decoder = new MinaDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}

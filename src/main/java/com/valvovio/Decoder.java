package com.valvovio;

import com.welmenia.coder.VideoDecoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Decoder of the direct (LA) path: the same H.264 to RGB565 decoding as the channel path's
 * VideoDecoder, one per handle that InitDecoder hands out.
 */
public class Decoder {
	private final Map<Integer, VideoDecoder> decoders = new HashMap<Integer, VideoDecoder>();
	private int nextId = 0;

	/** Returns the new decoder's handle (>= 0). */
	public synchronized int InitDecoder() {
		VideoDecoder decoder = new VideoDecoder();
		decoder.initVideoDecoder();
		decoders.put(nextId, decoder);
		return nextId++;
	}

	public synchronized void UninitDecoder(int id) {
		VideoDecoder decoder = decoders.remove(id);
		if (decoder != null) {
			decoder.releaseVideoDecoder();
		}
	}

	/**
	 * Decodes one access unit with handle id into out (RGB565) and size (width, height); returns
	 * the bytes written, 0 while no picture can be decoded yet, -1 for a small out or an unknown
	 * handle. flag (0 first call, 1 after) and the flips (always 1, 1: upright) change nothing.
	 */
	public synchronized int DecoderNal(byte[] in, int len, int flag, byte[] out, int[] size,
			int flipUpDown, int flipUV, int id) {
		VideoDecoder decoder = decoders.get(id);
		return decoder == null ? -1 : decoder.decodeVideo(in, len, out, size);
	}
}

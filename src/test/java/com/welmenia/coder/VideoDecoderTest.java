/*
 * Encodes solid-colour 100x60 frames with JCodec's H.264 encoder and decodes them through
 * VideoDecoder on the channel path and Decoder on the direct path. It checks the returned byte
 * count W * H * 2, the reported size and the colour of the first RGB565 pixel. Output buffers that
 * are too small, a missing SPS and a released handle must each give a result of 0 or less. One
 * encoder is shared, so each test encodes its IDR frame first. The last test checks that
 * VideoDecode's thread ends when it is stopped right after it starts.
 */
package com.welmenia.coder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvovio.Decoder;
import com.valvovio.VideoDecode;
import com.welmenia.utility.DataQueue;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.RgbToYuv420j;
import org.junit.Test;

/** Both decoders, called as VideodataDecode and VideoDecode call them, on JCodec-encoded frames. */
public class VideoDecoderTest {
	private static final int W = 100, H = 60; // 60 is no multiple of 16: the picture is cropped

	private final H264Encoder encoder = H264Encoder.createH264Encoder();
	private final Picture picture = Picture.create(W, H, ColorSpace.YUV420J);

	/** Fills the picture with one colour and returns its next access unit (the first is an IDR with SPS/PPS). */
	private byte[] frame(int r, int g, int b) {
		int[] yuv = new int[3];
		// rgb2yuv takes components shifted into the signed byte range, hence the subtraction of
		// 128.
		RgbToYuv420j.rgb2yuv((byte) (r - 128), (byte) (g - 128), (byte) (b - 128), yuv);
		for (int i = 0; i < 3; i++) {
			Arrays.fill(picture.getPlaneData(i), (byte) yuv[i]);
		}
		// The buffer is sized by the encoder's own estimate for this picture.
		ByteBuffer out = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
		byte[] bytes = new byte[out.remaining()];
		out.get(bytes);
		return bytes;
	}

	private static void assertColour(byte[] rgb565, int r, int g, int b) {
		// The pixel's low byte comes first.
		int px = (rgb565[0] & 0xff) | (rgb565[1] & 0xff) << 8;
		// Each channel's bits are widened back to 8; for example 200 keeps 25 in five bits, which
		// gives 200. The tolerance of 24 absorbs quantisation and YUV rounding.
		assertEquals(r, (px >> 11) << 3, 24);
		assertEquals(g, ((px >> 5) & 63) << 2, 24);
		assertEquals(b, (px & 31) << 3, 24);
	}

	@Test
	public void channelPathDecodesIntoScratchThenExactBuffer() {
		// The IDR frame must be encoded before the P frame, because the shared encoder emits
		// SPS/PPS only with the first frame.
		byte[] idr = frame(200, 40, 40), p = frame(40, 40, 200);
		VideoDecoder decoder = new VideoDecoder();
		decoder.releaseVideoDecoder(); // VideodataDecode releases before its first init
		assertTrue(decoder.initVideoDecoder() > 0);
		int[] size = {0, 0};
		assertTrue(decoder.decodeVideo(p, p.length, new byte[1920 * 1080 * 2], size) <= 0); // no SPS yet

		byte[] scratch = new byte[1920 * 1080 * 2];
		// 100 * 60 * 2 = 12000 bytes, written into the larger scratch buffer.
		assertEquals(W * H * 2, decoder.decodeVideo(idr, idr.length, scratch, size));
		assertEquals(W, size[0]);
		assertEquals(H, size[1]);
		assertColour(scratch, 200, 40, 40);

		byte[] exact = new byte[W * H * 2];
		assertEquals(W * H * 2, decoder.decodeVideo(p, p.length, exact, size));
		assertColour(exact, 40, 40, 200);
		// W * H bytes is half of what one frame needs, so decoding must fail.
		assertTrue(decoder.decodeVideo(p, p.length, new byte[W * H], size) <= 0);
	}

	@Test
	public void directPathDecodesThroughHandles() {
		byte[] idr = frame(40, 200, 40);
		Decoder decoder = new Decoder();
		int id = decoder.InitDecoder();
		assertTrue(id >= 0);
		int[] size = {0, 0};
		byte[] out = new byte[1920 * 1080 * 2];
		assertEquals(W * H * 2, decoder.DecoderNal(idr, idr.length, 0, out, size, 1, 1, id));
		assertEquals(H, size[1]);
		assertColour(out, 40, 200, 40);
		// A buffer only two bytes short is also refused.
		assertTrue(decoder.DecoderNal(idr, idr.length, 1, new byte[W * H * 2 - 2], size, 1, 1, id) <= 0);

		decoder.UninitDecoder(id);
		// A released handle no longer decodes, and a new one decodes from the IDR again.
		assertTrue(decoder.DecoderNal(idr, idr.length, 1, out, size, 1, 1, id) <= 0);
		int again = decoder.InitDecoder();
		assertEquals(W * H * 2, decoder.DecoderNal(idr, idr.length, 0, out, size, 1, 1, again));
	}

	/** The channel path's thread loads the native audio decoder, so VideoPlayViewTest stops that one under Robolectric. */
	@Test
	public void theDirectDecodeThreadEndsWhenStoppedRightAfterTheStart() throws Exception {
		// Runs with a null first argument and an empty queue; the thread must end within the 2 s
		// join.
		VideoDecode direct = new VideoDecode(null, new DataQueue());
		direct.startDecode();
		direct.stopDecode();
		direct.join(2000);
		assertFalse(direct.isAlive());
	}
}

package com.welmenia.coder;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.Yuv420jToRgb;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * H.264 decoder of the media stream, with JCodec: each call takes one Annex-B access unit (an IDR
 * carries its SPS/PPS) and writes the picture as RGB565, two little-endian bytes a pixel, the
 * layout Bitmap.copyPixelsFromBuffer reads into an RGB_565 bitmap.
 */
public class VideoDecoder {
	private H264Decoder decoder;
	private byte[][] planes;

	/** A fresh decoder; returns 1 (ready). */
	public int initVideoDecoder() {
		decoder = new H264Decoder();
		planes = null;
		return 1;
	}

	/**
	 * Writes width and height into size and returns the bytes written. Returns 0 while no picture
	 * can be decoded yet (no decoder, no SPS seen, a broken or dependent frame) and -1 when out is
	 * smaller than the picture.
	 */
	public int decodeVideo(byte[] in, int inLen, byte[] out, int[] size) {
		if (decoder == null || in == null) {
			return 0;
		}
		try {
			ByteBuffer data = ByteBuffer.wrap(in, 0, inLen);
			List<ByteBuffer> sps = H264Utils.getRawSPS(data.duplicate());
			if (!sps.isEmpty()) {
				SeqParameterSet s = H264Utils.readSPS(sps.get(0));
				int luma = (s.picWidthInMbsMinus1 + 1) * 16 * SeqParameterSet.getPicHeightInMbs(s) * 16;
				if (planes == null || planes[0].length < luma) {
					planes = new byte[][] { new byte[luma], new byte[luma / 4], new byte[luma / 4] };
				}
			}
			if (planes == null) {
				return 0;
			}
			Picture pic = decoder.decodeFrame(data, planes);
			if (pic == null) {
				return 0;
			}
			int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
			if (out.length < w * h * 2) {
				return -1;
			}
			toRgb565(pic, w, h, out);
			size[0] = w;
			size[1] = h;
			return w * h * 2;
		} catch (Exception e) {
			return 0;
		}
	}

	public void releaseVideoDecoder() {
		decoder = null;
		planes = null;
	}

	private static void toRgb565(Picture pic, int w, int h, byte[] out) {
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		int stride = pic.getPlaneWidth(0), cStride = pic.getPlaneWidth(1);
		int x0 = pic.getStartX(), y0 = pic.getStartY();
		byte[] rgb = new byte[3];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int c = ((row + y0) >> 1) * cStride + ((col + x0) >> 1);
				Yuv420jToRgb.YUVJtoRGB(y[(row + y0) * stride + col + x0], u[c], v[c], rgb, 0);
				int r = rgb[0] + 128, g = rgb[1] + 128, b = rgb[2] + 128;
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (row * w + col) * 2;
				out[o] = (byte) px;
				out[o + 1] = (byte) (px >> 8);
			}
		}
	}
}

package server;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

/**
 * Stand-ins for the phone's microphone, camcorder and video frame reader under Robolectric, whose own shadows
 * write and read no media. Give them to Robolectric as shadows (@Config(shadows = {Camcorder.Recorder.class,
 * Camcorder.Retriever.class})). The recorder writes a real file where it was told: an AMR header and a frame for
 * sound alone when it starts, an H.264 MP4 of what the camera sees (one colour, {@link #scene}) for video when it
 * stops; the microphone hears {@link #loudness}. The frame reader decodes real MP4 files with JCodec.
 */
public final class Camcorder {
	/** What the microphone hears: the recorder's maximal amplitude, 0 to 32767. */
	public static int loudness = 20000;
	/** What the camera sees, one ARGB colour. */
	public static int scene = 0xFF3A7BD5;

	private Camcorder() {
	}

	/** Writes a one-second H.264 MP4 of width x height pixels, all of one ARGB colour, at 10 frames a second. */
	public static void mp4(File file, int width, int height, int color) throws IOException {
		Picture picture = Picture.create(width, height, ColorSpace.RGB);
		byte[] rgb = picture.getPlaneData(0);
		for (int i = 0; i < rgb.length; i += 3) {
			rgb[i] = (byte) (((color >> 16) & 0xFF) - 128);
			rgb[i + 1] = (byte) (((color >> 8) & 0xFF) - 128);
			rgb[i + 2] = (byte) ((color & 0xFF) - 128);
		}
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
		for (int i = 0; i < 10; i++) {
			encoder.encodeNativeFrame(picture);
		}
		encoder.finish();
	}

	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@Implementation
		protected int getMaxAmplitude() {
			return loudness;
		}

		@Implementation
		@Override
		protected void start() {
			super.start();
			if (getVideoSource() == MediaRecorder.VideoSource.DEFAULT) {
				try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
					out.write("#!AMR\n".getBytes());
					out.write(0x7C);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			if (getVideoSource() != MediaRecorder.VideoSource.DEFAULT) {
				try {
					mp4(new File(getOutputPath()), getVideoWidth() > 0 ? getVideoWidth() : 176,
							getVideoHeight() > 0 ? getVideoHeight() : 144, scene);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
	}

	@Implements(MediaMetadataRetriever.class)
	public static class Retriever {
		private SeekableByteChannel video;

		@Implementation
		protected void setDataSource(String path) throws IOException {
			try (FileInputStream in = new FileInputStream(path)) {
				video = read(in.getChannel());
			}
		}

		@Implementation
		protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
			FileChannel channel = new FileInputStream(fd).getChannel();
			channel.position(offset);
			video = read(channel);
		}

		private static SeekableByteChannel read(FileChannel channel) throws IOException {
			ByteBuffer bytes = ByteBuffer.allocate((int) (channel.size() - channel.position()));
			while (bytes.hasRemaining() && channel.read(bytes) >= 0) {
			}
			bytes.flip();
			return new ByteBufferSeekableByteChannel(bytes, bytes.limit());
		}

		@Implementation
		protected Bitmap getFrameAtTime() {
			return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		}

		/** The frame at timeUs, or null when there is no video or it cannot be decoded. */
		@Implementation
		protected Bitmap getFrameAtTime(long timeUs, int option) {
			try {
				video.setPosition(0);
				Picture frame = FrameGrab.getFrameFromChannelAtSec(video, timeUs / 1e6);
				Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
				ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
				byte[] data = rgb.getPlaneData(0);
				int[] pixels = new int[frame.getWidth() * frame.getHeight()];
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] = 0xFF000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
				}
				return Bitmap.createBitmap(pixels, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				return null;
			}
		}
	}
}

/*
 * A worker thread that takes video packets from a DataQueue, decodes them through a Decoder handle
 * into a two-bytes-per-pixel buffer, and passes each decoded frame to SdkHandle.videoDataCallback.
 * startDecode starts the thread. stopDecode clears isPlaying, waits for run to leave its loop,
 * then frees the decoder handle. A semaphore paces delivery through nextVideoDecode, and packet
 * timestamps pace decoding against the wall clock.
 */
package com.valvovio;

import android.util.Log;

import com.welmenia.pojo.VideoData;
import com.welmenia.utility.DataQueue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoDecode extends Thread {

	private String TAG = "VideoDecode";
	private Semaphore mSemaphore;

	private byte[] bPixel = null;
	private byte[] bPixel2 = null;
	private SdkHandle mSdkHandle;
	private boolean isFirstDecode;
	private volatile boolean isVideoPlayStoped = true;
	private volatile boolean isPlaying;
	private int mIntDecoderID = -1;
	private int[] srcBitmapSize = { 0, 0 };
	private DataQueue mQueueVideo;
	private int nWidth = -1;
	private int nHeight = -1;
	private Decoder decoder;
	private boolean bState = true;

	private long lCountTime = System.currentTimeMillis();

	public VideoDecode(SdkHandle sdkHandle, DataQueue queueVideo) {
		mSdkHandle = sdkHandle;
		mQueueVideo = queueVideo;
		mSemaphore = new Semaphore(0);
	}

	/**
	 * 开始视频解码
	 */
	public void startDecode() {
		isPlaying = true;
		isVideoPlayStoped = false;
		start();
	}

	/**
	 * Draining first keeps at most one permit outstanding, so repeated calls from the view and the
	 * decode loop never bank extra frames.
	 */
	public void nextVideoDecode() {
		if (mSemaphore != null) {
			mSemaphore.drainPermits();

			mSemaphore.release();
		}
	}

	public void setDecodeState(boolean bState) {
		this.bState = bState;
	}

	/**
	 * 停止解码
	 **/
	public void stopDecode() {
		isPlaying = false;
		int nCount = 0;
		// Polls every 50 ms, releasing a permit each time so run() is not held in tryAcquire;
		// after 20 polls (about one second) it interrupts the thread and waits for it to end,
		// so the decoder is never released under a running decode.
		while (!isVideoPlayStoped) {
			nextVideoDecode();
			try {
				Thread.sleep(50);
				if (++nCount > 20) {
					this.interrupt();
					join();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isFirstDecode = true;
		nWidth = -1;
		nHeight = -1;
		if (decoder != null) {
			if (mIntDecoderID >= 0) {
				decoder.UninitDecoder(mIntDecoderID);
				mIntDecoderID = -1;
			}
			decoder = null;
		}
		bPixel2 = null;

	}

	@Override
	public void run() {
		isVideoPlayStoped = false;
		decoder = new Decoder();
		// Grants the first permit so the first decoded frame is delivered without waiting.
		nextVideoDecode();
		VideoData vPack;
		boolean bIsNeedInitDecoder = true;
		boolean gotoNextKeyFrame = false;
		long longDiffTimeStamp = -1,lTemp;
		while (isPlaying) {
			if (mQueueVideo != null && mQueueVideo.getSize() > 0) {
				if (!bState) {
					try {
						Thread.sleep(40);
						continue;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				vPack = mQueueVideo.getVideoData();
				if (vPack != null) {
					// Once a skip is requested, non-key packets are dropped until a keyframe
					// arrives, so decoding resumes at a keyframe.
					if (gotoNextKeyFrame) {
						if (vPack.isbKey())
							gotoNextKeyFrame = false;
						else
							continue;
					}
					// Zero width or height never triggers a reinit. Any other change of dimensions
					// frees the old handle and forces a new one.
					if ((nWidth != vPack.getnWide() || nHeight != vPack.getnHigh())
							&& vPack.getnWide() != 0 && vPack.getnHigh() != 0) {
						if (mIntDecoderID >= 0) {
							decoder.UninitDecoder(mIntDecoderID);
							mIntDecoderID = -1;
						}
						bIsNeedInitDecoder = true;
					}
					if (bIsNeedInitDecoder) {
						// 调用解码库中的初始化函数,获取解码操作句柄
						mIntDecoderID = decoder.InitDecoder();
						if (mIntDecoderID >= 0)
							bIsNeedInitDecoder = false;
						int nFrameSize = frameBufferSize(vPack.getnWide(), vPack.getnHigh());
						// When the packet carries its size, the output buffer is sized exactly.
						// Otherwise decoding starts into a 1920x1080 scratch buffer and decodeProc
						// learns the real size.
						if (nFrameSize > 0) {
							if (bPixel2 == null
									|| bPixel2.length != nFrameSize)
								bPixel2 = new byte[nFrameSize];
							nWidth = vPack.getnWide();
							nHeight = vPack.getnHigh();
							isFirstDecode = false;
						} else {
							isFirstDecode = true;
							bPixel2 = null;
							bPixel = new byte[1920 * 1080 * 2];
						}
					}
					if(longDiffTimeStamp == -1)
						longDiffTimeStamp = System.currentTimeMillis() - vPack.getlTS();
					decodeProc(vPack.getBufVideo(), 1, 1, vPack.getlRecordTime(),
							vPack.getsMalv());
					
					// lTemp is how far wall time has drifted from the packet's timestamp. For
					// example, with an offset of 49000, a packet stamped 3000 and handled at 53100
					// gives 1100.
					lTemp = Math.abs(System.currentTimeMillis() - longDiffTimeStamp - vPack.getlTS());
					// More than two seconds of drift, with a keyframe already queued, makes the
					// loop drop packets up to that keyframe.
					if(lTemp > 2000 && mQueueVideo.getKeyframeTotal() > 0){
						gotoNextKeyFrame = true;
					}
					// Sleeps in 20 ms steps while that gap stays under 500 ms, or until playing
					// stops. A gap of 20 ms keeps it here about 480 ms.
					while (lTemp < 500 && isPlaying) {
						try {
							Thread.sleep(20);
							lTemp = Math.abs(System.currentTimeMillis() - longDiffTimeStamp - vPack.getlTS());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		isVideoPlayStoped = true;
		super.run();
	}

	/**
	 * Two bytes per pixel, so 1920x1080 needs 4147200 bytes. Returns 0 for a nonpositive side or a
	 * size beyond int range, which callers treat as an unknown size.
	 */
	private static int frameBufferSize(int width, int height) {
		if (width <= 0 || height <= 0)
			return 0;
		long size = (long) width * height * 2;
		return size > Integer.MAX_VALUE ? 0 : (int) size;
	}

	private void decodeProc(byte[] frameData, int nFlipUpDown, int nFlipUV, long lTime,String sMalv) {
		int length = frameData.length;
		int iRet = 0;

		// The first decode writes into the scratch buffer. Once DecoderNal reports success and a
		// size that fits, the frame is copied into an exact-size buffer, and later decodes go
		// straight into it.
		if (isFirstDecode) {
			if (bPixel != null && mIntDecoderID >= 0)
				iRet = decoder.DecoderNal(frameData, length, 0, bPixel,
						srcBitmapSize, nFlipUpDown, nFlipUV, mIntDecoderID);
			int nFrameSize = frameBufferSize(srcBitmapSize[0], srcBitmapSize[1]);
			if (iRet > 0 && nFrameSize > 0 && bPixel != null && nFrameSize <= bPixel.length) {
				bPixel2 = new byte[nFrameSize];
				System.arraycopy(bPixel, 0, bPixel2, 0, bPixel2.length);
				bPixel = null;
				// 帧头未带尺寸时，使用解码得到的尺寸
				nWidth = srcBitmapSize[0];
				nHeight = srcBitmapSize[1];
				isFirstDecode = false;
			}
		} else {
			if (bPixel2 != null && mIntDecoderID >= 0) {
				iRet = decoder.DecoderNal(frameData, length, 1, bPixel2,
						srcBitmapSize, nFlipUpDown, nFlipUV, mIntDecoderID);
				if (srcBitmapSize[0] > 0 && srcBitmapSize[1] > 0) {
				}
			}
		}
		
		Log.e(TAG, "iRet=" + iRet);
		// A positive result counts as a decoded frame. The callback runs once a permit is taken or
		// five seconds pass, and a new permit is granted afterwards.
		if (iRet > 0) {
			try {
				mSemaphore.tryAcquire(5, TimeUnit.SECONDS);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (System.currentTimeMillis() - lCountTime >= 2000){
				lCountTime = System.currentTimeMillis();
			}
			if (mSdkHandle != null && bPixel2 != null)
			{
				mSdkHandle.videoDataCallback(bPixel2, bPixel2.length, lTime,
						nWidth, nHeight,sMalv);
			}
			nextVideoDecode();
		}
	}
	
}

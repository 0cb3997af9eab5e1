/*
 * Runs a decode thread that drains a shared DataQueue. Each packet is checked for a key-frame gap
 * or a size change, decoded to pixels or PCM, handed to the VideodataDecodeListener and paced
 * against the packets' timestamps. A decoded video frame is delivered only after nextVideoDecode
 * has supplied a permit or 5 s have passed, and mSemaphore never holds more than one permit.
 * setDecodeState pauses consumption without emptying the queue, and stopDecode ends the thread
 * before releasing the decoder.
 */
package com.welmenia.Request;

import com.welmenia.coder.VideoDecoder;
import com.welmenia.ddyssdk.audiodecoder.AudioDecoder;
import com.welmenia.pojo.VideoData;
import com.welmenia.utility.DataQueue;
import com.welmenia.utility.GlobalValue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideodataDecode extends Thread {

    public interface VideodataDecodeListener {
        void onVideoDataBack(byte[] pixelBuf, int nLen, long lTime, int nWide, int nHigh, String sMalv);
        void onAudioDataBack(byte[] pcmBuf, int channel, int sampleRate, int bitWidth, long ts);
        void onVideoParamsBack(int encoderType, int frameRate, int nWide, int nHigh, long ts);
        void onAudioParamsBack(int encoderType, int nChannels, int sampleRate, int bitWidth, long ts);
    }

    private volatile boolean isPlaying;
    /**
     * True while the frame size is unknown; decodeProc then decodes into the large bPixel scratch
     * buffer and learns the size from the decoder.
     */
    private boolean isFirstDecode;
    private byte[] bPixel = null;
    /**
     * Output buffer of width*height*2 bytes. The same array goes to every onVideoDataBack and is
     * overwritten by the next decode, so the listener has to use or copy it before calling
     * nextVideoDecode.
     */
    private byte[] bPixel2 = null;
    private volatile boolean isVideoPlayStoped = true;
    private VideodataDecodeListener mSdkHandle;
    /**
     * Width and height written back by decodeVideo.
     */
    private int[] srcBitmapSize = {0, 0};
    private DataQueue mQueueVideo;
    private VideoDecoder decoder;
    private AudioDecoder mAudioDecoder;
    /**
     * Starts empty; run supplies the first permit so the first frame is not held.
     */
    private Semaphore mSemaphore;
    /**
     * -1 until a size is known, so the first packet with a nonzero size always forces a decoder
     * re-init.
     */
    private int nWidth = -1;
    private int nHeight = -1;
    /**
     * False pauses the loop: queued packets stay in place and the loop polls every 40 ms.
     */
    private boolean bState = true;
    private long lCountTime = System.currentTimeMillis();

    public VideodataDecode(VideodataDecodeListener handle, DataQueue queue) {

        mSdkHandle = handle;
        mQueueVideo = queue;
        mSemaphore = new Semaphore(0);
    }

    public void startDecode() {
        isPlaying = true;
        isVideoPlayStoped = false;
        start();
    }

    /**
     * Draining before releasing caps the permits at one, so several calls between frames still let
     * only one frame through.
     */
    public void nextVideoDecode() {
        if (mSemaphore != null) {
            mSemaphore.drainPermits();
            mSemaphore.release();
        }
    }

    public void setDecodeState(boolean bState){
        this.bState = bState;
    }

    /**
     * Waits about 1 s (21 polls of 50 ms) for the run loop to finish. It releases permits so
     * decodeProc is not held in its 5 s wait, then interrupts the thread and waits for it to end.
     * The decoder is released only after that, never under a running decode.
     */
    public void stopDecode() {
        isPlaying = false;
        int nCount = 0;
        while (!isVideoPlayStoped) {
            nextVideoDecode();
            try {
                Thread.sleep(50);
                nCount++;
                if (nCount > 20) {
                    interrupt();
                    join();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Size state returns to unknown so no old dimensions or buffer outlive the released
        // decoder.
        isFirstDecode = true;
        nWidth = -1;
        nHeight = -1;
        if (decoder != null) {
            decoder.releaseVideoDecoder();
            decoder = null;
        }
        bPixel2 = null;
    }

    @Override
    public void run() {
        // The decoders are created on this thread. The audio decoder is initialized only when it
        // reports that it is not.
        isVideoPlayStoped = false;
        decoder = new VideoDecoder();
        mAudioDecoder = new AudioDecoder();
        if(!mAudioDecoder.isInitialize()){
            mAudioDecoder.initialize(0);
        }
        nextVideoDecode();
        // bIsNeedInitDecoder forces a decoder init, gotoNextKeyFrame drops packets until a key
        // frame, and longDiffTimeStamp is the wall-clock offset of the stream, fixed by the first
        // packet.
        boolean bIsNeedInitDecoder = true;
        boolean gotoNextKeyFrame = false;
        long longDiffTimeStamp = -1;
        while (isPlaying) {
            if (mQueueVideo != null && mQueueVideo.getSize() > 0) {
                if(!bState){
                    try {
                        Thread.sleep(40);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                VideoData headPackage;
                if(GlobalValue.isNewVideo()){
                    headPackage = mQueueVideo.getNewVideoData();
                }else{
                    headPackage = mQueueVideo.getVideoData();
                }

                if (headPackage != null) {

                    // After falling behind, non-key packets are thrown away so decoding resumes at
                    // a key frame.
                    if (gotoNextKeyFrame) {
                        if (headPackage.isbKey()) {
                            gotoNextKeyFrame = false;
                        } else {
                            continue;
                        }
                    }

                    // A packet with a new nonzero size releases the decoder so that it is
                    // re-initialized. Packets reporting 0x0 never trigger this.
                    if((nWidth != headPackage.getnWide() || nHeight != headPackage.getnHigh())
                            && headPackage.getnWide()!= 0 && headPackage.getnHigh() != 0){
                        decoder.releaseVideoDecoder();
                        bIsNeedInitDecoder = true;
                    }
                    if (bIsNeedInitDecoder) {
                        // A failed init leaves the flag set, and the init is retried on the next
                        // packet. For example, a 1280x720 packet gives a 1843200-byte buffer; a
                        // 0x0 packet gives -1, so the scratch buffer is used and the size is
                        // learned from the first decode.
                        int nInitRet = decoder.initVideoDecoder();
                        if (nInitRet > 0) {
                            bIsNeedInitDecoder = false;
                        }
                        int nBufSize = pixelBufferSize(headPackage.getnWide(), headPackage.getnHigh());
                        if (nBufSize > 0) {
                            if (bPixel2 == null || bPixel2.length != nBufSize){
                                bPixel2 = new byte[nBufSize];
                            }

                            nWidth = headPackage.getnWide();
                            nHeight = headPackage.getnHigh();
                            isFirstDecode = false;
                        } else {
                            isFirstDecode = true;
                            bPixel2 = null;
                            bPixel = new byte[1920 * 1080 * 2];
                        }
                    }
                    // The first packet's scheduled time is therefore now, and later packets are
                    // placed relative to its timestamp.
                    if (longDiffTimeStamp == -1) {
                        longDiffTimeStamp = System.currentTimeMillis() - headPackage.getlTS();
                    }
                    if(GlobalValue.getLocalType() == 2){
                        // 3-视频数据 2-音频数据 0-视频参数 1-音频参数
                        if (headPackage.getnDataType() == 3) {
                            decodeProc(headPackage.getBufVideo(), 1, 1, headPackage.getlTS(), headPackage.getsMalv());
                        }else if(headPackage.getnDataType() == 2){
                            // The first 4 bytes of the payload are dropped before decoding into a
                            // 1024-byte PCM buffer. Shorter packets are skipped, and only a
                            // decoded length from 1 to 1024 is passed on, copied to an array of
                            // exactly that size.
                            byte[] pcmData =    new byte[1024];
                            byte[] data = headPackage.getBufVideo();
                            if (data == null || data.length < 4) {
                                continue;
                            }
                            int length = data.length;
                            byte [] dataDest = new byte[length - 4];
                            System.arraycopy(data, 4, dataDest , 0,length - 4);
                            int validAudioDataLength =  mAudioDecoder.decoderFrame(dataDest,dataDest.length,pcmData);
                            if(validAudioDataLength > 0 && validAudioDataLength <= pcmData.length){
                                    byte[] temp = new byte[validAudioDataLength];
                                    System.arraycopy(pcmData, 0, temp, 0,validAudioDataLength);
                                    mSdkHandle.onAudioDataBack(temp, headPackage.getChannel(), headPackage.getSampleRate(),headPackage.getBitRate(), headPackage.getlTS());
                            }
                        }else if(headPackage.getnDataType() == 0){
                            mSdkHandle.onVideoParamsBack(headPackage.getDataFormat(), headPackage.getFrameRate(), headPackage.getnWide(), headPackage.getnHigh(), headPackage.getlTS());
                        }else if(headPackage.getnDataType() == 1){
                            mSdkHandle.onAudioParamsBack(headPackage.getDataFormat(), headPackage.getChannel(), headPackage.getSampleRate(),headPackage.getBitRate(), headPackage.getlTS());
                        }
                    } else if(GlobalValue.getLocalType() == 1){
                        decodeProc(headPackage.getBufVideo(), 1, 1, headPackage.getlTS(), headPackage.getsMalv());
                    }
                    // How far, in either direction, the packet's scheduled time (offset plus
                    // timestamp) is from now.
                    long lTemp = Math.abs(System.currentTimeMillis() - longDiffTimeStamp - headPackage.getlTS());
                    // More than 2 s off: in the older queue format, if a key frame is queued,
                    // packets are skipped until it arrives; the newer format never skips.
                    if (lTemp > 2000) {

                        if(GlobalValue.isNewVideo()){
                            gotoNextKeyFrame = false;
                        }else{
                           if( mQueueVideo.getKeyframeTotal() > 0){
                               gotoNextKeyFrame = true;
                           }
                        }
                    }
                    // A packet within 500 ms of its slot is held in 10 ms steps until it is 500 ms
                    // past the slot. A packet 100 ms early waits about 600 ms and the first packet
                    // about 500 ms; one more than 500 ms early or late goes through at once.
                    while (lTemp < 500  && isPlaying) {
                        try {
                            Thread.sleep(10);
                            lTemp = Math.abs(System.currentTimeMillis() - longDiffTimeStamp - headPackage.getlTS());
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
     * Two bytes per pixel, computed in long so that oversized frames return -1 instead of
     * wrapping, as zero or negative sides also do.
     */
    private static int pixelBufferSize(int nWide, int nHigh) {
        if (nWide <= 0 || nHigh <= 0) {
            return -1;
        }
        long size = (long) nWide * nHigh * 2;
        return size > Integer.MAX_VALUE - 8 ? -1 : (int) size;
    }

    /**
     * Decodes one frame into the current output buffer and, on success, waits up to 5 s for the
     * consumer's permit. The tryAcquire result is not checked, so the frame is delivered after the
     * timeout either way.
     */
    private void decodeProc(byte[] frameData, int nFlipUpDown, int nFlipUV, long lTime, String sMalv) {

        if (frameData != null) {
            int nLen = frameData.length;
            int iRet = 0;
            if (isFirstDecode) {

                if (bPixel != null) {
                    iRet = decoder.decodeVideo(frameData, nLen, bPixel, srcBitmapSize);
                }

                int nDecodedSize = pixelBufferSize(srcBitmapSize[0], srcBitmapSize[1]);
                // The scratch result counts only if the decoder reports a size whose buffer fits
                // in the scratch array. Its first width*height*2 bytes then become the exact-size
                // bPixel2, and the scratch buffer is dropped.
                if (iRet > 0 && srcBitmapSize[0] > 0 && nDecodedSize > 0 && nDecodedSize <= bPixel.length) {

                    bPixel2 = new byte[nDecodedSize];
                    System.arraycopy(bPixel, 0, bPixel2, 0, bPixel2.length);
                    bPixel = null;
                    isFirstDecode = false;
                    nWidth = srcBitmapSize[0];
                    nHeight = srcBitmapSize[1];
                }

            } else if (bPixel2 != null) {
                // The decoder may report a different size, which updates the dimensions passed to
                // the listener.
                iRet = decoder.decodeVideo(frameData, nLen, bPixel2, srcBitmapSize);

                if (srcBitmapSize[0] > 0 && srcBitmapSize[1] > 0) {
                    nWidth = srcBitmapSize[0];
                    nHeight = srcBitmapSize[1];
                }
            }

            if (iRet > 0) {

                try {
                    mSemaphore.tryAcquire(5, TimeUnit.SECONDS);
                    if (System.currentTimeMillis() - lCountTime >= 10000) {
                        lCountTime = System.currentTimeMillis();
                    }
                    if (mSdkHandle != null && bPixel2 != null) {
                        mSdkHandle.onVideoDataBack(bPixel2, bPixel2.length, lTime, nWidth, nHeight, sMalv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

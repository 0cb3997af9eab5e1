/*
 * Parses raw stream packets into VideoData objects through four static factories that read fixed
 * offsets with Utility.bytesToLong and store the results through the setters. initVideoData and
 * initVideoData2 share a 28-byte header followed by the payload, and they return null when the
 * declared length does not fit. initNewData picks one of three layouts from the low 16 bits of the
 * first word, and initPlayBackData reads only a type and a timestamp. Every call builds a fresh
 * object, and getDatetime turns a packed date into epoch seconds.
 */
package com.welmenia.pojo;

import android.util.Log;

import com.welmenia.utility.Utility;

import java.util.Arrays;
import java.util.Calendar;

public class VideoData {
	private static final String TAG = "VideoData";
    /**
     * Bit 31 of the word at offset 20, set only by initVideoData; initVideoData2 uses that word as
     * a date, so there this stays 0.
     */
    private int nFlipUV = 0;
    private int nDataType;                      // 数据类型
    private long lTS;                           // 流的开始时间戳，读的是int
    private int nDataLen;                       // 数据帧的作用数据长度
    private int nWide;                          // 视频宽度
    private int nHigh;                          // 视频高度
    private int nFrameCount;                    // 帧数计数
    private boolean bKey;                       // 是否是录像关键帧
    private int nUpDown;                        //是否上下颠倒 1是 0否

    /**
     * Epoch seconds filled only by initVideoData2 through getDatetime.
     */
    private long lRecordTime;                   // 录像时间

    private String sMalv;                       // 码率信息

    // 音频相关信息
    private int dataFormat;                     // 数据格式
    private int bitRate;                        // BitRate
    private int frameRate;                      // 帧率
    private int sequence;                       //数据序号
    private int channel;                        // channel 声道
    private int sampleRate;                     // SampleRate 采样率

    /**
     * Payload copied out of the packet; it stays null for initPlayBackData and for initNewData
     * types other than 2 and 3.
     */
    private byte[] bufVideo;

    /**
     * Header layout: type at 0, timestamp at 4, payload length at 8, packed size word at 12, frame
     * count word at 16, flip word at 20 and up-down word at 24; the payload starts at 28.
     */
    public static VideoData initVideoData(byte[] bufData) {
        VideoData videoData = new VideoData();
        long lTemp;

        // DataType
        lTemp = Utility.bytesToLong(bufData, 0, 4, true);
        videoData.setnDataType((int)lTemp);
        // StreamHeader - 这里先从后面取数据
        lTemp = Utility.bytesToLong(bufData, 4, 4, true);
        videoData.setlTS(lTemp);
        videoData.setnDataLen((int)Utility.bytesToLong(bufData, 8, 4, true));
        lTemp = Utility.bytesToLong(bufData, 12, 4, true);
        // Width is the low 12 bits, height the next 12 and the key flag bit 24: 0x012D0500 gives
        // 1280 by 720 and a key frame.
        videoData.setnWide((int)(lTemp & 0xFFF));
        videoData.setnHigh((int)(lTemp >> 12) & 0xFFF);
        videoData.setbKey(((lTemp >> 24) & 0x01) == 1);
        // The cast comes before the shift, so the int is shifted by 14 with sign fill and the mask
        // keeps 18 bits, giving 0 to 262143.
        videoData.setnFrameCount((int)Utility.bytesToLong(bufData, 16, 4, true) >> 14 & 0x03FFFF);
        videoData.setnFlipUV((int)(Utility.bytesToLong(bufData, 20, 4, true) >> 31) & 0x01);
        videoData.setnUpDown((int)(Utility.bytesToLong(bufData, 24, 4, true) >> 5) & 0x01);


        // The length must be non-negative, below 2097152 and fit after the header: a 1028-byte
        // packet allows at most 1000. Anything else yields null, which callers must check for.
        if (videoData.getnDataLen() >= 0 && videoData.getnDataLen() < 2097152
                && videoData.getnDataLen() <= bufData.length - 28) {
            videoData.setBufVideo(new byte[videoData.getnDataLen()]);
            System.arraycopy(bufData, 28, videoData.getBufVideo(), 0, videoData.getnDataLen());
            Log.i(TAG,videoData.toString());
            
        } else {
            videoData = null;
        }

        return videoData;
    }

    /**
     * A type of 0 is a frame header, 1 an audio header and 2 or 3 frame data; any other type
     * returns an object with only nDataType set. No length checks are made here.
     */
    public static VideoData initNewData(byte[] bufData) {

        // 解析数据类型
        VideoData videoData = new VideoData();
        long lTemp = Utility.bytesToLong(bufData, 0, 4, true);
        int dataType = (int) (lTemp & 0xFFFF);
        videoData.setnDataType(dataType);
        Log.e("DDYS", dataType+"");

        switch (dataType) {
            // 帧头信息
            case 0:
                // Bits 16 to 23 hold the format; the low byte at 4 is the frame rate, offsets 8
                // and 12 hold width and height, and an 8-byte timestamp sits at 16, so at least 24
                // bytes are read.
                videoData.setDataFormat((int)(lTemp >> 16) & 0xFF);
                lTemp = Utility.bytesToLong(bufData, 4, 4, true);
                videoData.setFrameRate((int)(lTemp & 0xFF));
                videoData.setnWide((int)Utility.bytesToLong(bufData, 8, 4, true));
                videoData.setnHigh((int) Utility.bytesToLong(bufData, 12, 4, true));

                lTemp = Utility.bytesToLong(bufData, 16, 8, true);
                videoData.setlTS(lTemp);
                break;

            //音频头信息
            case 1:
                // Same layout as the frame header, except that the low byte at 4 is the channel
                // count and offsets 8 and 12 hold the sample rate and bit rate.
                videoData.setDataFormat((int)(lTemp >> 16) & 0xFF);
                lTemp = Utility.bytesToLong(bufData, 4, 4, true);
                videoData.setChannel((int)(lTemp & 0xFF));
                videoData.setSampleRate((int) Utility.bytesToLong(bufData, 8, 4, true));
                videoData.setBitRate((int) Utility.bytesToLong(bufData, 12, 4, true));

                lTemp = Utility.bytesToLong(bufData, 16, 8, true);
                videoData.setlTS(lTemp);
                break;

            //帧数据
            case 2:
            case 3:
                // The upper 16 bits of the first word are the sequence number; the mask limits it
                // to 0 through 65535.
                videoData.setSequence((int)(lTemp >> 16) & 0xFFFF);

                lTemp = Utility.bytesToLong(bufData, 4, 8, true);
                videoData.setlTS(lTemp);

                if (videoData.getnDataLen() < 2097152) {
                    // Everything after the 12-byte prefix (type word plus 8-byte timestamp)
                    // becomes the payload, so a 112-byte packet yields 100 bytes.
                    int lengthTemp = bufData.length - 12;
                    videoData.setBufVideo(new byte[lengthTemp]);
                    System.arraycopy(bufData, 12, videoData.getBufVideo(), 0, lengthTemp);
                }
                break;
        }

        return videoData;
    }

    /**
     * Same header and length rule as initVideoData, but the word at 20 is a packed record date
     * instead of the flip bit, and nothing is logged.
     */
    public static VideoData initVideoData2(byte[] bufData) {
        VideoData videoData = new VideoData();
        long lTemp;

        // DataType
        lTemp = Utility.bytesToLong(bufData, 0, 4, true);
        videoData.setnDataType((int)lTemp);
        // StreamHeader - 这里先从后面取数据
        lTemp = Utility.bytesToLong(bufData, 4, 4, true);
        videoData.setlTS(lTemp);
        videoData.setnDataLen((int)Utility.bytesToLong(bufData, 8, 4, true));
        lTemp = Utility.bytesToLong(bufData, 12, 4, true);
        videoData.setnWide((int)(lTemp & 0xFFF));
        videoData.setnHigh((int)(lTemp >> 12) & 0xFFF);
        videoData.setbKey(((lTemp >> 24) & 0x01) == 1);
        videoData.setnFrameCount((int)Utility.bytesToLong(bufData, 16, 4, true) >> 14 & 0x03FFFF);
        videoData.setlRecordTime(VideoData.getDatetime(
                Utility.bytesToLong(bufData, 20, 4, true)));
        videoData.setnUpDown((int) ((Utility.bytesToLong(bufData, 24, 4, true) >> 5) & 0x01));

        if (videoData.getnDataLen() >= 0 && videoData.getnDataLen() < 2097152
                && videoData.getnDataLen() <= bufData.length - 28) {

            videoData.setBufVideo(new byte[videoData.getnDataLen()]);
            System.arraycopy(bufData, 28, videoData.getBufVideo(), 0, videoData.getnDataLen());
        } else {
            videoData = null;
        }

        return videoData;
    }

    /**
     * Reads a one-byte type at 0 and a 4-byte timestamp at 1; the word at 5 is read and discarded,
     * and no payload is copied.
     */
    public static VideoData initPlayBackData(byte[] bufData) {
        VideoData videoData = new VideoData();
        long lTemp;

        // DataType
        lTemp = Utility.bytesToLong(bufData, 0, 1, true);
        videoData.setnDataType((int)lTemp);

        // StreamHeader - 这里先从后面取数据
        lTemp = Utility.bytesToLong(bufData, 1, 4, true);
        videoData.setlTS(lTemp);
        Utility.bytesToLong(bufData, 5, 4, true);

        return videoData;
    }

    /**
     * 获取系统格式的时间
     */
    private static long getDatetime(long lDate) {

        Calendar calendar = Calendar.getInstance();

        int year = (int) (lDate & 0x003F);
        int month = (int) (lDate>>6 & 0x000F);
        int day = (int) (lDate>>10 & 0x001F);
        int hour = (int) (lDate>>15 & 0x001F);
        int minute = (int) (lDate>>20 & 0x003F);
        int second = (int) (lDate>>26 & 0x003F);

        // The month is 1-based in the packet but 0-based in Calendar; the lenient calendar rolls
        // over a month field of 0 into December of the year before.
        calendar.set(year + 2000, month - 1, day, hour, minute, second);

        // Dividing by 1000 drops the milliseconds that getInstance left from the current time.
        long l = calendar.getTimeInMillis() / 1000;

        return l;
    }


    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getnDataType() {
        return nDataType;
    }

    public void setnDataType(int nDataType) {
        this.nDataType = nDataType;
    }

    public long getlTS() {
        return lTS;
    }

    public void setlTS(long lTS) {
        this.lTS = lTS;
    }

    public int getnDataLen() {
        return nDataLen;
    }

    public void setnDataLen(int nDataLen) {
        this.nDataLen = nDataLen;
    }

    public int getnWide() {
        return nWide;
    }

    public void setnWide(int nWide) {
        this.nWide = nWide;
    }

    public int getnHigh() {
        return nHigh;
    }

    public void setnHigh(int nHigh) {
        this.nHigh = nHigh;
    }

    public int getnFrameCount() {
        return nFrameCount;
    }

    public void setnFrameCount(int nFrameCount) {
        this.nFrameCount = nFrameCount;
    }

    public boolean isbKey() {
        return bKey;
    }

    public void setbKey(boolean bKey) {
        this.bKey = bKey;
    }

    public int getnFlipUV() {
        return nFlipUV;
    }

    public void setnFlipUV(int nFlipUV) {
        this.nFlipUV = nFlipUV;
    }
    public int getnUpDown() {
		return nUpDown;
	}
	public void setnUpDown(int nUpDown) {
		this.nUpDown = nUpDown;
	}
    public byte[] getBufVideo() {
        return bufVideo;
    }

    public void setBufVideo(byte[] bufVideo) {
        this.bufVideo = bufVideo;
    }

    public long getlRecordTime() {
        return lRecordTime;
    }

    public void setlRecordTime(long lRecordTime) {
        this.lRecordTime = lRecordTime;
    }

    public String getsMalv() {
        return sMalv;
    }

    public void setsMalv(String sMalv) {
        this.sMalv = sMalv;
    }

	/**
	 * Includes every payload byte, so initVideoData's log line grows with each frame's size.
	 */
	@Override
	public String toString() {
		return "VideoData [nDataType=" + nDataType + ", nDataLen=" + nDataLen + ", lTS=" + lTS + ", nWide=" + nWide
				+ ", nHigh=" + nHigh + ", nFrameCount=" + nFrameCount + ", bKey=" + bKey + ", nFlipUV=" + nFlipUV
				+ ", nUpDown=" + nUpDown + ", lRecordTime=" + lRecordTime + ", sMalv=" + sMalv + ", dataFormat=" + dataFormat + ", bitRate="
				+ bitRate + ", frameRate=" + frameRate + ", sequence=" + sequence + ", channel=" + channel
				+ ", sampleRate=" + sampleRate + ", bufVideo=" + Arrays.toString(bufVideo) + "]";
	}
    
}

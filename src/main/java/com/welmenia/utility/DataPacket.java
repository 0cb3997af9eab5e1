/*
 * Mutable holder for one audio or video frame: the raw bytes plus the metadata a player needs,
 * such as size, rate, rotation, flips, timestamps and flags. Each field has a plain getter and
 * setter with no validation or derived values. The packet records whatever the producer sets and
 * the consumer reads back, so the two sides must agree on what each flag value means.
 */
package com.welmenia.utility;

public class DataPacket {
    private int nDataType;          //data type.0:video,none 0: audio
    private int nSizeFlag;          //video scaling flag. 3 lines indicate scaling.
    /**
     * Stored as a double even though the rates in the comment are whole numbers.
     */
    private double dMalv;           //audio sampling rate. 80000/160000
    private int nFrameRate;          //video frame rate
    /**
     * Width and height start at 0, so a packet whose size was never set reports a 0x0 frame.
     */
    private int nWidth = 0;         //the current data frame width
    private int nHeight = 0;        //the current data frame height
    private long lAudioEncodeInfo;  //audio coding information
    /**
     * This field and lVideotime are separate longs; neither setter writes the other.
     */
    private long timeStamp;
    
    private int nKeyFrameFlag;      //keyframe logo
    private int nInitAudioTs;       //initial audio length
    private int nRotate;            //video rotation flag
    private int nFlipUV;
    private int nFlipUpDown;        //up and down flip (video)
    private long lVideotime;
    
    /**
     * The field name is spelled nDragFalg, and its accessors keep that spelling.
     */
    private int nDragFalg = 0;      //drag flag
    
    /**
     * Nothing links nBuffLen to dataBuff.length, so the producer must set both to match. A reader
     * should trust nBuffLen only as far as the producer keeps it in step with the array.
     */
    private int nBuffLen = 0;       //data packet length
    /**
     * Stays null until setDataBuff is called, so readers of a new packet must handle null.
     */
    private byte[] dataBuff = null; //data content
    
    
    public int getnDragFalg() {
        return nDragFalg;
    }
    public void setnDragFalg(int nDragFalg) {
        this.nDragFalg = nDragFalg;
    }
    
    public long getlVideotime() {
        return lVideotime;
    }

    public void setlVideotime(long lVideotime) {
        this.lVideotime = lVideotime;
    }

    public int getnRotate() {
        return nRotate;
    }

    public void setnRotate( int nRotate ) {
        this.nRotate = nRotate;
    }

    public double getDMalv() {
        return dMalv;
    }

    public void setDMalv( double dMalv ) {
        this.dMalv = dMalv;
    }
    
    public int getnWidth() {
        return nWidth;
    }

    public void setnWidth( int nWidth ) {
        this.nWidth = nWidth;
    }

    public int getnHeight() {
        return nHeight;
    }

    public void setnHeight( int nHeight ) {
        this.nHeight = nHeight;
    }
    
    public int getnInitAudioTs() {
        return nInitAudioTs;
    }
    
    public void setnInitAudioTs( int nInitAudioTs ) {
        this.nInitAudioTs = nInitAudioTs;
    }

    public int getnSizeFlag() {
        return nSizeFlag;
    }

    public void setnSizeFlag( int nSizeFlag ) {
        this.nSizeFlag = nSizeFlag;
    }

    public int getnFlipUpDown() {
        return nFlipUpDown;
    }

    public void setnFlipUpDown( int nFlipUpDown ) {
        this.nFlipUpDown = nFlipUpDown;
    }

    public int getnFlipUV() {
        return nFlipUV;
    }

    public void setnFlipUV( int nFlipUV ) {
        this.nFlipUV = nFlipUV;
    }

    public int getnDataType() {
        return nDataType;
    }
    
    public void setnDataType( int nDataType ) {
        this.nDataType = nDataType;
    }
    
    /**
     * Unlike most accessors here, this one and getFrameRate and getDMalv drop or change the field
     * prefix, so search by accessor name when tracing a field.
     */
    public long getAudioEncodeInfo() {
        return lAudioEncodeInfo;
    }

    public void setAudioEncodeInfo( long lAudioEncodeInfo ) {
        this.lAudioEncodeInfo = lAudioEncodeInfo;
    }
    
    public int getnKeyFrameFlag() {
        return nKeyFrameFlag;
    }

    public void setnKeyFrameFlag( int nKeyFrameFlag ) {
        this.nKeyFrameFlag = nKeyFrameFlag;
    }

    public void setTimeStamp(long _timeStamp) {
        timeStamp = _timeStamp;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }
    
    public int getnBuffLen() {
        return nBuffLen;
    }

    public void setnBuffLen( int nBuffLen ) {
        this.nBuffLen = nBuffLen;
    }

    /**
     * Returns the stored array itself, so writes through it change this packet's data.
     */
    public byte[] getDataBuff() {
        return dataBuff;
    }

    /**
     * Stores the caller's array reference without copying, so the caller must not reuse that
     * buffer while the packet is queued.
     */
    public void setDataBuff( byte[] dataBuff ) {
        this.dataBuff = dataBuff;
    }
    
    public int getFrameRate() {
        return nFrameRate;
    }

    public void setFrameRate( int nFrameRate ) {
        this.nFrameRate = nFrameRate;
    }

}

/*
 * Bounded FIFO of VideoData passed between a producer and a consumer, with inserts and removals
 * synchronized on the queue object. When the size reaches maxSize, the whole queue is cleared
 * instead of dropping only the oldest item. insertDataPacket with flag 0 drops frames until a
 * keyframe arrives and counts the keyframes it queues; getVideoData reverses that count. The "New"
 * insert and get pair skips both.
 */
package com.welmenia.utility;

import com.welmenia.pojo.VideoData;

import java.util.LinkedList;

public class DataQueue {

    private static final String TAG = "DataQueue";
    private int maxSize = 200;
    private int nKeyframeTotal = 0;
    private LinkedList<Object> queue = new LinkedList<Object>();
    private boolean  bWaitKeyFrame = true;
    
    public DataQueue() {
        bWaitKeyFrame = true;
    }
    
    public DataQueue(int nSize) {
        maxSize = nSize;
        bWaitKeyFrame = true;
    }
    
    /**
     * Re-arms gating, so the next flag-0 inserts are discarded until a keyframe arrives.
     */
    public void waiteKeyFrame() {
        bWaitKeyFrame = true;
    }
    
    
    public synchronized boolean insertDataPacket(VideoData videoData, int nFlag){
        
        boolean added = false;
        // With the default 200, inserting when 200 items are queued empties the queue and then
        // adds the new item, leaving a size of 1.
        if (maxSize <= queue.size())
        {
            queue.clear();
        }
        // Only flag 0 applies keyframe gating and counting; any other flag queues every frame
        // uncounted.
        if(nFlag == 0) {
            if (bWaitKeyFrame){
                if(videoData.isbKey()){
                    bWaitKeyFrame = false;
                }else {
                    return added;
                }
            }

            if(videoData.isbKey())
                nKeyframeTotal++;
        }
        added = queue.add( videoData );

        return added;
    }
    
    
    public synchronized boolean insertNewDataPacket(VideoData videoData, int nFlag){
        
        if (maxSize <= queue.size())
        {
            queue.clear();
        }
        
        return queue.add( videoData );
    }
    
    
    /**
     * Does not adjust nKeyframeTotal, so it pairs with insertNewDataPacket. Returns null when the
     * queue is empty.
     */
    public synchronized VideoData getNewVideoData(){
        VideoData dataPacket = null ;

        if (queue.size() > 0){
                dataPacket = (VideoData)queue.get(0);
                queue.remove(0);
        }
        
        return dataPacket;
    }

    public synchronized VideoData getVideoData(){

        VideoData dataPacket = null ;

        if (queue.size() > 0){
            dataPacket = (VideoData)queue.get(0);

            // This decrement mirrors the increment in insertDataPacket.
            if(dataPacket.isbKey()) {
                nKeyframeTotal--;
            }
            queue.remove(0);
        }

        return dataPacket;
    }
    
    public int getKeyframeTotal() {
        return nKeyframeTotal;
    }
    
    public int getSize() {
        return queue.size();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public synchronized void clear() {
            queue.clear();
    }

}

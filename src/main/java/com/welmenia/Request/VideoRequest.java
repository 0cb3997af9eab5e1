/*
 * Drives one camera's stream from a media server. startRecvData launches ConnectThread, which
 * connects the VideoTcpService, logs in with the camera id, and then sends heartbeats and checks
 * two timers. Server replies come back through backData, which unblocks the login wait through the
 * LOGINMEDIA semaphore in mMapSemaphore, refreshes lHeartTime on keep-alive replies and turns
 * media packets into VideoData in the shared DataQueue for the decoder. The timers, the address
 * and bStart are shared between the receive callbacks and the connect thread. Audio from the app
 * travels the other way through sendAudioParameter and sendAudioData.
 */
package com.welmenia.Request;

import android.util.Log;

import com.welmenia.cmd.ParseBackInfoCmd;
import com.welmenia.cmd.RequestServerCmd;
import com.welmenia.listener.VideoPlayListener;
import com.welmenia.manager.CameraInfo;
import com.welmenia.manager.CmdHandleAdapter;
import com.welmenia.manager.DDYSDKManager;
import com.welmenia.pojo.AudioData;
import com.welmenia.pojo.AudioParameter;
import com.welmenia.pojo.ProtocolData;
import com.welmenia.pojo.VideoData;
import com.welmenia.service.IServerHandle;
import com.welmenia.service.VideoTcpService;
import com.welmenia.utility.ConstantValue;
import com.welmenia.utility.DataQueue;
import com.welmenia.utility.GlobalValue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VideoRequest extends BaseRequest implements IServerHandle {

    private final static String TAG = "VideoRequest";
    private ConnectThread connectThread;
    private boolean bStart;
    private String sIP;

    /**
     * Time of the last keep-alive reply or camera-info answer; the connect loop drops the socket
     * when it is more than 60 s old.
     */
    private long lHeartTime;
    private VideoTcpService tcpService;
    private int nConnectStas = 0;// 0-未登录 1-登录
    private VideoPlayListener playListener;
    private Semaphore semVideoDataSend;
    private DataQueue videoDataQueue;
    private String sSxtid;
    /**
     * Time of the last media packet; once it is more than 10 s old, the connect loop reports a
     * receive timeout and asks for a new server.
     */
    private long lTimeRecv = 0;
    /**
     * Rate window: calculateTime is the window start, totalLength counts the bytes since then, and
     * malv holds the last rate in bytes per millisecond, which is attached to each VideoData with
     * a KB suffix.
     */
    private long calculateTime;
    private long totalLength;
    private long malv;
    private int nPort;
    private boolean bPlayback = false;
    private boolean bGetParam = true;//是否获取摄像头通道参数
    /**
     * Registered with DDYSDKManager only while a new forwarding address is requested after a
     * receive timeout.
     */
    private MyAdapter mAdapter = new MyAdapter();

    public VideoRequest(DataQueue videoDataQueue, VideoPlayListener playListener) {
        // The service calls backData on this object. The greeting flag is cleared here and again
        // on every reconnect.
        tcpService = new VideoTcpService(this, (byte) 3, (byte) 1);
        GlobalValue.getInstance().setGreetingOK(false);
        this.videoDataQueue = videoDataQueue;
        this.playListener = playListener;
    }

    /**
     * 发送音频的参数
     */
    public void sendAudioParameter(short nDataType, byte nDataFormat, byte reserve, byte nChannels,
                                   int nBigflowNumber, int nSamples, int nBit, long ts, byte nExternlLen) {
        AudioParameter audioParameter = new AudioParameter(nDataType, nDataFormat, reserve,
                nChannels, nBigflowNumber, nSamples, nBit, ts, nExternlLen);
        if (tcpService != null) {
            tcpService.send(audioParameter);
        }
    }

    public void sendAudioData(short nDataType, short nOrtherLen, long ts, byte[] data, byte nExternlLen) {

        AudioData audioData = new AudioData(nDataType, nOrtherLen, ts, data, nExternlLen);
        if (tcpService != null) {
            tcpService.send(audioData);
        }

    }

    /**
     * Only the first call stores the address and camera id and starts ConnectThread. connectThread
     * is never cleared, so later calls, even after stopRecv, return 0 without reconnecting.
     */
    public int startRecvData(String sIP, int nPort, String sSxtid) {

        if (connectThread == null) {
            this.sIP = sIP;
            this.nPort = nPort;
            this.sSxtid = sSxtid;
            connectThread = new ConnectThread();
            connectThread.start();
        }
        return 0;
    }

    /**
     * Clearing bStart ends the connect loop, and the interrupt wakes the loop from a sleep or the
     * login wait so it sees the flag at once; the socket is closed last. backData also calls this
     * method for refused logins and for stop or timeout messages.
     */
    public void stopRecv() {
        try {
            if (semVideoDataSend != null) {
                semVideoDataSend.release();
            }
            DDYSDKManager.getInstance().unRegistHandleListener(mAdapter);
            bStart = false;
            connectThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tcpService.close(true);
    }

    public int getConnectStas() {
        return nConnectStas;
    }

    /**
     * Dispatches on packet type: 0 is a UTF-8 JSON control message keyed by msgType, 1 is media in
     * the first format, 2 and 32 are media in the newer format, and 16 is the server greeting. Any
     * exception is printed and the packet is dropped.
     */
    @Override
    public void backData(Object objData) {
        try {
            ProtocolData data = (ProtocolData) objData;
            switch (data.getnType()) {
                case 0:
                    String strMsg = new String(data.getBuf(), "UTF-8");
                    JSONObject jsonObject = new JSONObject(strMsg);
                    int nType = jsonObject.getInt("msgType");
                    switch (nType)
                    {
                        case ConstantValue.KEEPMEDIA:
                            lHeartTime = System.currentTimeMillis();
                            break;
                        case ConstantValue.LOGINMEDIA:
                            JSONObject jObject1 = jsonObject.getJSONObject("params");
                            // Only result 1 releases the login semaphore. For 0 the failure is
                            // reported and the connect loop's 10 s wait runs out; -1 and -2 stop
                            // the stream outright.
                            if (jObject1.getInt("result") == 1) {
                                mMapSemaphore.get(ConstantValue.LOGINMEDIA).release();
                            } else if (jObject1.getInt("result") == 0) {
                                playListener.OnPlayFailed(VideoPlayListener.CAMERA_NOT_FOUND, "摄像头不在线");
                            } else if (jObject1.getInt("result") == -1) {
                                stopRecv();
                                playListener.OnPlayFailed(VideoPlayListener.MAX_NUM, "已达最大观看数");
                            } else if (jObject1.getInt("result") == -2) {
                                stopRecv();
                                playListener.OnPlayFailed(VideoPlayListener.NOT_OPEN_TIME, "不在开放时间段");
                            } else {
                                Log.e("Demo", "登陆流媒体服务器失败未知错误，错误码：" + jObject1.getInt("result"));
                            }
                            break;
                        case ConstantValue.VIEW_RTPLAYSTOP:
                        case ConstantValue.VIDEO_TIME_OUT:
                            stopRecv();
                            playListener.onComplete();
                            break;
                        case ConstantValue.GETPARAMCMD:
                            if(bGetParam) {
                                doNotification(nType, 0, 1, ParseBackInfoCmd.parseCameraParam(jsonObject));
                            }
                            break;
                    }
                    break;
                case 1:
                    // Local type 1 makes the decoder treat every queued packet as video, while the
                    // newer formats set 2 so that each packet's data type is honoured.
                    GlobalValue.setLocalType(1);
                    lTimeRecv = System.currentTimeMillis();
                    // A packet arriving 2 to 3 s after the window start closes the window: 600000
                    // bytes over 2500 ms gives malv 240, shown as "240KB". A gap of 3 s or more
                    // discards the window and keeps the old malv. This also covers the first
                    // packet, since calculateTime starts at 0.
                    if (lTimeRecv - calculateTime >= 2000 && lTimeRecv - calculateTime < 3000) {
                        totalLength = totalLength + data.getBuf().length;
                        long usedTime = lTimeRecv - calculateTime;// 数据传输时间
                        malv = totalLength / usedTime;// 传输速率
                        calculateTime = System.currentTimeMillis();
                        totalLength = 0;
                    } else if (lTimeRecv - calculateTime >= 3000) {
                        totalLength = 0;
                        calculateTime = System.currentTimeMillis();
                    } else {
                        totalLength = totalLength + data.getBuf().length;
                    }
                    if(bPlayback){
                        VideoData videoData = VideoData.initVideoData2(data.getBuf());
                        try{
                            videoData.setsMalv(String.valueOf(malv) + "KB");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        videoDataQueue.insertDataPacket(videoData,0);
                    }else{
                        VideoData videoData = VideoData.initVideoData(data.getBuf());
                        try{
                            videoData.setsMalv(String.valueOf(malv) + "KB");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        videoDataQueue.insertDataPacket(videoData,0);
                    }
                    break;

                case 2:
                    GlobalValue.setLocalType(2);
                    processNewData(data);
                    break;
                case 16:
                    try {
                        // The greeting is GB2312 text. Only when it contains a colon is the part
                        // after the first colon kept as the public key and the GREETING waiter
                        // released. Errors here are ignored.
                        String greeting = new String(data.getBuf(), "GB2312");
                        String str[] = greeting.trim().split(":");
                        if (str.length > 1) {
                            mMapSemaphore.get(ConstantValue.GREETING).release();
                            GlobalValue.getInstance().setPublicKey(str[1]);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 32:
                    GlobalValue.setLocalType(2);
                    processNewData(data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same rate window as type 1 packets, but parses with initNewData and stores through
     * insertNewDataPacket. The decoder picks its queue reader by GlobalValue.isNewVideo().
     */
    private void processNewData(ProtocolData data) {
        lTimeRecv = System.currentTimeMillis();
        if (lTimeRecv - calculateTime >= 2000 && lTimeRecv - calculateTime < 3000) {
            totalLength = totalLength + data.getBuf().length;
            long usedTime = lTimeRecv - calculateTime;// 数据传输时间
            malv = totalLength / usedTime;// 传输速率
            calculateTime = System.currentTimeMillis();
            totalLength = 0;
        } else if (lTimeRecv - calculateTime >= 3000) {
            totalLength = 0;
            calculateTime = System.currentTimeMillis();
        } else {
            totalLength = totalLength + data.getBuf().length;
        }
        if(bPlayback){
            VideoData videoData = VideoData.initVideoData2(data.getBuf());
            try{
                videoData.setsMalv(String.valueOf(malv) + "KB");
            }catch (Exception e){
                e.printStackTrace();
            }
            videoDataQueue.insertNewDataPacket(videoData,0);
        }else{
            VideoData videoData = VideoData.initNewData(data.getBuf());
            Log.e("VideoRequest",videoData.toString());
            try{
                videoData.setsMalv(String.valueOf(malv) + "KB");
            }catch (Exception e){
                e.printStackTrace();
            }
            videoDataQueue.insertNewDataPacket(videoData,0);
        }
    }

    @Override
    public void sendDataSuccess(Object objData) {

    }

    private class MyAdapter extends CmdHandleAdapter {

        @Override
        public void onCameraInfoRet(int nStas, CameraInfo cameraInfo, String sError) {

            lHeartTime = System.currentTimeMillis();
            lTimeRecv = System.currentTimeMillis();
            if (nStas == 1 && cameraInfo != null) {
                sIP = cameraInfo.getTranspondIP();
                nPort = cameraInfo.getTranspondPort();
            }
            DDYSDKManager.getInstance().unRegistHandleListener(mAdapter);
        }
    }

    /**
     * 连接流媒体服务器
     */
    public class ConnectThread extends Thread {

        @Override
        public void run() {

            // Starting the timers here makes the 60 s and 10 s checks count from thread start
            // instead of from 0.
            lHeartTime = System.currentTimeMillis();
            lTimeRecv = System.currentTimeMillis();
            bStart = true;
            connectMediaserver();

            super.run();
        }

        private void connectMediaserver() {

            long lTime = System.currentTimeMillis();
            boolean bLogin = false;
            // Each pass either reconnects, or logs in, or runs the heartbeat and timeout checks.
            // Exceptions are printed and the loop carries on while bStart holds.
            while (bStart)
                try {
                    if (!tcpService.isConnected()) {
                        GlobalValue.getInstance().setGreetingOK(false);
                        nConnectStas = 0;
                        // bLogin records that this connect succeeded, so the next pass sends the
                        // login. After a failed connect the loop waits 1.2 s before retrying.
                        bLogin = tcpService.connect2Server(sIP, nPort);
                        Log.e(TAG, "bLogin=" + bLogin);
                        if (!bLogin) {
                            Thread.sleep(1000);
                        }
                        Thread.sleep(200);
                        continue;
                    }

                    if (bLogin) {
                        Log.e(TAG, "登录");
                        // A fresh semaphore per attempt keeps a release left over from an earlier
                        // login from satisfying this wait.
                        mMapSemaphore.put(ConstantValue.LOGINMEDIA, new Semaphore(0));
                        byte[] bufLoginCmd = RequestServerCmd.loginMediaServer(sSxtid);
                        tcpService.send(bufLoginCmd);
                        // bLogin is cleared before the wait. If no accepted reply arrives within
                        // 10 s, later passes go straight to the heartbeats on this socket, and the
                        // login is sent again only after a reconnect.
                        bLogin = false;
                        if (!mMapSemaphore.get(ConstantValue.LOGINMEDIA).tryAcquire(10, TimeUnit.SECONDS)) {
                            Thread.sleep(800);
                            continue;
                        }
                        nConnectStas = 1;
                        // Right after login, one heartbeat and a key-frame request are sent
                        // instead of waiting for the 15 s heartbeat.
                        byte[] bufHeartCmd = RequestServerCmd.heart(ConstantValue.KEEPMEDIA, 2);
                        tcpService.send(bufHeartCmd);
                        byte[] keyFrame = RequestServerCmd.keyFrame();
                        tcpService.send(keyFrame);
                    }
                    // 心跳
                    if (System.currentTimeMillis() - lTime >= 15000) {
                        // lTime starts with the connect loop, so the first timed heartbeat goes
                        // out 15 s after thread start and then one follows every 15 s.
                        lTime = System.currentTimeMillis();
                        byte[] bufHeartCmd = RequestServerCmd.heart(ConstantValue.KEEPMEDIA, 2);
                        tcpService.send(bufHeartCmd);

                    }
                    // heart
                    if (System.currentTimeMillis() - lHeartTime > 60000) {
                        // Closing the socket makes the next pass reconnect and log in again.
                        lHeartTime = System.currentTimeMillis();
                        tcpService.close(false);
                    }
                    // The failure is reported, the socket is dropped and a new forwarding address
                    // is requested through mAdapter. The 3 s pause gives that answer time to
                    // update sIP and nPort before the reconnect.
                    if(System.currentTimeMillis() - lTimeRecv > 10000){
                        lTimeRecv = System.currentTimeMillis();
                        if(playListener != null){
                            playListener.OnPlayFailed(VideoPlayListener.RECEVE_TIME_OUT, "视频数据接收失败,请检查网络");
                            tcpService.close(false);
                            DDYSDKManager.getInstance().unRegistHandleListener(mAdapter);
                            DDYSDKManager.getInstance().registHandleListener(mAdapter);
                            DDYSDKManager.getInstance().getMediaServer(sSxtid);
                            Thread.sleep(3000);
                        }
                    }
                    // One pass per second, so the heartbeat and the timeouts are checked to about
                    // 1 s.
                    Thread.sleep(1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

    public interface RecvMediaDataListener {
        void onRecvFailed();
    }
}

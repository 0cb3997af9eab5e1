/*
 * Wraps a MINA socket connector whose sessions pass through a logging filter and a codec from
 * MinaCodecFactory, connects synchronously, and forwards session events to the MinaIConnect
 * handle. The connector, the current session and the bConnect flag are shared between callers and
 * MINA's I/O callbacks: connect, close and the failure callbacks update the flag, and write uses
 * the stored session. setConnectHandle must be called before connecting, since the forwarding
 * callbacks dereference the handle.
 */
package com.welmenia.service;

import android.util.Log;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaClient extends IoHandlerAdapter {
	private NioSocketConnector connector=null;
	
	private static final String TAG = "MinaClient";
	private InetSocketAddress SocketAddress=null;
	private IoSession session_=null;
	private boolean	bConnect=false;
	private int idleTime = 60;
	private MinaIConnect ConnectHandle;
	
	public MinaClient(byte type,byte end) {
		connector=new NioSocketConnector();
     	connector.getFilterChain().addLast("logger", new LoggingFilter());
	    connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MinaCodecFactory()));
		connector.setConnectTimeoutMillis(5000L);
		connector.getSessionConfig().setReuseAddress(true); 
		// The idle time is applied only here, so calling setIdleTime afterwards changes just the
		// value that getIdleTime reports.
		if (idleTime != 0) {
			connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE,idleTime);
        }
		connector.setHandler(this);
	}
	
	public boolean connect(String hostName,int port) { 
		SocketAddress=new InetSocketAddress(hostName, port);
		
		ConnectFuture cf = connector.connect(SocketAddress);
		
		// Let's wait for it to be established
		final CountDownLatch finish = new CountDownLatch(1); 
		// The listener fires on success or failure; if getSession throws, bConnect stays false,
		// and finally always releases the latch.
		cf.addListener(new IoFutureListener(){
			@Override
			public void operationComplete(IoFuture ioFuture) { 
				try{
					if(ioFuture.isDone()){
						session_ = ioFuture.getSession();
						bConnect=true;
					}
				}catch(Exception e){
				}finally{
					finish.countDown();									
				}
			}
		});
		try {
			// Waits slightly longer than the 5000 ms connect timeout; on timeout or interruption,
			// the current bConnect is returned.
			finish.await(6000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) { 
		}
		return bConnect;
	}
	
	/**
	 * Silently ignores a null message or a missing session; a byte[] argument resolves to this
	 * overload.
	 */
	public void write(byte[] message){
		if (session_!=null && message!=null){
			session_.write(message);	
		}
	}
	public void write(Object messageObject){
		
		if (session_!=null && messageObject!=null){
			session_.write(messageObject);
		}else{
			System.out.println("网络未连接上,无法发送数据");
		}
	}

	/**
	 * With bFlag true, this also disposes of the connector and nulls it, after which connect can
	 * no longer be used on this client.
	 */
	public void close(boolean bFlag ){
		bConnect=false;
		if (session_!=null) { 
			session_.close(true);
			session_=null;
		}
		if(bFlag && connector!=null) {
			connector.dispose();
			connector=null;
		}
	}

	//设置连接回调
	public void setConnectHandle(MinaIConnect connectHandle) {
		ConnectHandle = connectHandle;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}
	
	public boolean isConnected(){
		return bConnect;
	}
	
	
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		SocketSessionConfig cfg = (SocketSessionConfig) session.getConfig();
		// Linger 0 makes closing discard unsent data instead of waiting.
		cfg.setSoLinger(0);
		super.sessionCreated(session);
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
    	cause.printStackTrace();
    	// Closing immediately leads to sessionClosed, which notifies the handle.
    	session.close(true);
    	
    	 bConnect=false;
    	
	}
    @Override
    public void messageReceived( IoSession session, Object message )throws Exception{
    	Log.i(TAG , message.toString());
    	
    	ConnectHandle.messageReceived(this, message);
    }
    @Override
    public void messageSent(IoSession arg0, Object arg1)throws Exception {
		ConnectHandle.messageSent(this, arg1);
	}
	@Override
	public void sessionClosed(IoSession arg0) throws Exception {
		// The handle is told before bConnect is cleared.
		ConnectHandle.sessionClosed(this);
		 bConnect=false;
	}
	@Override
	public void sessionIdle(IoSession arg0, IdleStatus arg1)
			throws Exception {
		ConnectHandle.sessionIdle(this, arg1);
	}
	@Override
	public void sessionOpened(IoSession arg0) throws Exception {
		ConnectHandle.sessionOpened(this);
	}

	
}

/*
 * Wraps an Apache MINA NioSocketConnector as a single-session TCP client. The constructor builds
 * the filter chain (logging, then codec) and registers this object as the event handler. connect
 * blocks until the connection attempt finishes, and write pushes messages through the chain. Each
 * MINA session event is forwarded to the MinaIConnects set by setConnectHandle, so that handler
 * must be set before connect. The bConnect flag is raised by a successful connect and lowered by
 * close, exceptionCaught and sessionClosed.
 */
package com.misanix.teacher.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.net.ConnectException;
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

@SuppressLint("ShowToast")
public class MinaClients extends IoHandlerAdapter{
	private static final String TAG = MinaClients.class.getSimpleName();
	private NioSocketConnector connector = null;
	private InetSocketAddress SocketAddress = null;
	private IoSession session_ = null;
	private MinaIConnects ConnectHandle;
	private boolean bConnect = false;
	/**
	 * Read only once, in the constructor, where zero skips the idle setting; setIdleTime
	 * afterwards changes what getIdleTime returns but does not reconfigure the connector.
	 */
	private int idleTime = 120;//默认空闲时间两分钟
	Context context;
	public MinaClients(){
		//配置
		connector = new NioSocketConnector();
		// Added ahead of the codec, the logger sees raw buffers both on reading and on writing.
		connector.getFilterChain().addLast("logger",new LoggingFilter());
		//编码,解码
		connector.getFilterChain().addLast( "codec", new ProtocolCodecFilter(new MinaCodecFactorys()));
		//超时设置
		connector.setConnectTimeoutMillis(5000);
		connector.getSessionConfig().setReuseAddress(true);
		if(idleTime != 0){
			connector.getSessionConfig().setIdleTime( IdleStatus.BOTH_IDLE, idleTime);
		}
		//事件映射处理类
		connector.setHandler(this);
	}


	/**
	 * Blocks the calling thread for up to 6 seconds on the connect future, one second longer than
	 * the connector's 5-second timeout, so the future normally completes before the wait gives up.
	 * Returns true only if the listener stored a session. On a ConnectException it posts a toast
	 * using the context from SetContext, which therefore must be set beforehand.
	 */
	public boolean connect(String ip, int port){	
		if (connector == null) { // disposed by close(true): this client cannot connect again
			return false;
		}
		SocketAddress = new InetSocketAddress(ip,port);
		ConnectFuture cf = connector.connect(SocketAddress);		//建立连接
		connector.getSessionConfig().setTcpNoDelay(true);//设置立即发送出去
		connector.getSessionConfig().setSoLinger(10);
		final CountDownLatch finish = new CountDownLatch(1);
		// The listener runs on a MINA thread; a failed connect makes getSession throw, the empty
		// catch swallows it, and bConnect stays false.
		cf.addListener( new IoFutureListener(){
			public void operationComplete(IoFuture ioFuture) {
				try{
					if(ioFuture.isDone()){
						session_ = ioFuture.getSession();
						bConnect = true;
					}
				}catch(Exception ex){
				}finally{
					// Counting down in finally lets the waiting thread continue whether or not
					// getSession succeeded.
					finish.countDown();
				}
			}
		});

		try {
			// If the wait times out or is interrupted, bConnect can still be false with no
			// exception on the future yet, so false is returned with neither toast nor failure
			// log.
			finish.await(6000, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e) {

		}
		Log.e("mina", "IP:"+ip+"端口:"+port+"连接");
		if(!bConnect){
			Throwable except = cf.getException();
			if( except != null){
				if(except instanceof ConnectException){
					// Shown on the main thread: this one (the connect thread) has no Looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast.makeText(context, "网络连接有问题，请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}
				Log.e("mina", "IP:"+ip+"端口:"+port+"连接失败原因:"+except.toString());
			}
		}
		return this.bConnect;
	}
	//写消息
	public void write(byte[] msg){	
		// Drops the message without notice when there is no session or msg is null; otherwise the
		// filter chain encodes it.
		Log.i("write", "1");
		if( session_ != null && msg != null ){
			Log.i("write", "2");
			session_.write(msg);
		};
		Log.i("write", "3");
	}
	//写消息
	public void write(Object objectMsg){
		// Unlike the byte[] overload, a dropped message is reported on standard output.
		if( session_ != null && objectMsg != null){
			session_.write(objectMsg);
		} else {
			System.out.println("网络未连接上,无法发送数据");
		}
	};
	//关闭连接
	public void close(boolean bFlag){
		// With bFlag false only the session is dropped and the connector stays usable for another
		// connect; true also disposes the connector.
		bConnect = false;
		if( session_ != null){
			session_.close(true);
			session_ = null;
		}
		if( bFlag && connector!=null){
			connector.dispose();
			connector = null;
		}
	};
	/**
	 * 设置连接状态处理类
	 * @param connectHandle 事件操作实现类
	 */
	public void setConnectHandle(MinaIConnects connectHandle) {
		ConnectHandle = connectHandle;
	}
	/**
	 * 获取无动作空闲时间
	 * @return 空闲时间
	 */
	public int getIdleTime() {
		return idleTime;
	}
	/**
	 * 设置无动作空闲时间
	 * @param idleTime 无动作空闲秒数
	 */
	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}
	/**
	 * 返回当前网络链接状态
	 * @return true为连接状态
	 */
	public boolean isConnected(){
		return this.bConnect;
	}

	public void SetContext(Context context){
		this.context = context;
	}

	public void SetConnected(boolean Bconect){
		this.bConnect = Bconect;
	}
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		((SocketSessionConfig)session.getConfig()).setSoLinger(10);//优雅的关闭
		// The handler's sessionOpened is reported here and again from sessionOpened, so an
		// implementation sees it twice for each session.
		ConnectHandle.sessionOpened(this);
		super.sessionCreated(session);
	}
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		cause.printStackTrace();
		// Closing at once and clearing the flag makes isConnected report false right after an
		// error.
		session.close(true);
		this.bConnect = false;
	}
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Log.i(TAG, message.toString()+"==========");
		ConnectHandle.messageReceived(this, message);
	}
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		ConnectHandle.messageSent(this, message);	
	}
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		ConnectHandle.sessionClosed(this);
		// The flag is cleared after the handler runs, so the handler still sees isConnected true
		// during its callback.
		this.bConnect = false;
	}
	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		ConnectHandle.sessionIdle(this, status);
	}
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		ConnectHandle.sessionOpened(this);
	}		
}

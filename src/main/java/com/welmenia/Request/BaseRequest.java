/*
 * Shared base for the request classes that send commands over the TCP channel and get answers
 * through the ICmdListener callback. timeOut registers the subclass as the handler for a command
 * type, puts a fresh zero-permit Semaphore under that type, and sends the bytes on a new thread.
 * Replies come back through onRespResult into doNotification. That method removes the handler,
 * releases the semaphore for a waiting thread, and passes the result to mHandle, on the UI thread
 * when an Activity is set.
 */
package com.welmenia.Request;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.welmenia.listener.ICmdListener;
import com.welmenia.utility.ConstantValue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

@SuppressLint("UseSparseArrays")
public class BaseRequest implements ICmdListener {

	protected Activity mActivity;
	protected ICmdListener mHandle;
	
	// 控制超时
	protected Map<Integer, Semaphore> mMapSemaphore = new HashMap<Integer, Semaphore>();
	

	public void setHandle(ICmdListener handle) {
		mHandle = handle;
	}
	
	

	/**
	 * This removes every handler in the shared TcpServerRequest, not just the ones this object
	 * registered.
	 */
	public void clearListener() {
		mActivity = null;
		mHandle = null;
		TcpServerRequest.getInstance().clearHandel();;
	}
	
	// -----------------------------------------------------------
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	
	protected void doNotification(final int nType, final int nCMDId, final int nRet, final Object object) {
		try {
			TcpServerRequest.getInstance().clearHandel(nType);
			// When there is no semaphore for the type, the lookup returns null and the resulting
			// exception is swallowed, so the listener is still notified.
			mMapSemaphore.get(nType).release();
		} catch (Exception e) {
		}
		
		// With an Activity, the callback is posted to the UI thread. Without one, it runs on
		// whatever thread delivered the reply.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mHandle != null) {
						mHandle.onRespResult(nType, nCMDId, nRet, object, "BaseRequest");
					}
				}
			});
		} else {
			if (mHandle != null) {
				mHandle.onRespResult(nType, nCMDId, nRet, object, "BaseRequest");
			}
		}
	}
	
	
	protected void timeOut(final BaseRequest control, final int command, final byte[] bufCmd) {
		TcpServerRequest.getInstance().setHandel(command, control);
		// The handler is registered and the semaphore created before the send thread starts, so a
		// fast reply still finds both in place.
		mMapSemaphore.put(command, new Semaphore(0));
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					TcpServerRequest.getInstance().sendCommand(bufCmd);
				} catch (Exception e) {
					// A failed send is reported as COMMAND_ERROR under the same command type, and
					// that also clears the handler.
					doNotification(command, 0, ConstantValue.COMMAND_ERROR, null);
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	
	@Override
	public void onRespResult(int nType, int nCMDId, int nRet, Object object, String tag) {
		doNotification(nType, nCMDId, nRet, object);
	}


}

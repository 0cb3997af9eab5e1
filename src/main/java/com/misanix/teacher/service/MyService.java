package com.misanix.teacher.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.misanix.teacher.activity.LoginActivity;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.NotifycationContent;
import com.misanix.teacher.bean.NotifycationData;
import com.misanix.teacher.connector.MpushData;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.NotificationVoice;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.TimeUtils;
import com.misanix.teacher.version_update.GetVersionCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.client.ClientConfig;
import com.mpush.util.DefaultLogger;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * client与服务器端建立连接与推送
 *
 */
public class MyService extends Service {
	protected static final String TAG = "MyService";
	/**
	 * HuaWPushRecevier.onToken fills this. The polling task in MyConnect.connect reads it before
	 * starting mpush.
	 */
	public static String token = null;
	private String user_Id;					    //当前用户id
	private Gson gson;
	private Client client;						//mpush 推送
	private MpushData s_mpushData;				    //mpush 接收的消息分发类
	public  static Object tokenWaiter = new Object();
	private NotificationCompat.Builder builder;
	private NotificationManager manager;
	private LoginActivity loginActivity;
	private String  deviceToken  = null;
	private int index = 0;
	private TimerTask timerTask;
	private Timer timer;
	private ScheduledExecutorService scheduledExecutor;	//当前连接的健康检查
	@Override
	public IBinder onBind(Intent intent) {
		return new MyConnect();
	}

    /*
     * 获得手机IMEI
     */
	protected static String getImei(Context context) {
		// The text "NULL" is returned when the device id cannot be read.
		String mImei = "NULL";
		try {
			// 实例化TelephonyManager对象
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取IMEI号
			mImei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			System.out.println("获取IMEI码失败");
			mImei = "NULL";
		}
		return mImei;
	}

	/**
	 * 判断程序是否在后台运行中
	 * @param context
	 * @return
	 */
	public boolean isBackground(Context context) {
		// Only IMPORTANCE_BACKGROUND counts as background. If the app's process is not in the
		// list, the result is false.
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					result = true;
				} 
				break;
			}
		}
		return result;
	}

	/**
	 * mPush服务器连接
	 */
	private void mPushConnect(String user_id,String deviceToken) {
		// Stops any earlier client, its health checks and the polling timer, so only one connection
		// runs and the poll ends after its first connect.
		Stop();
		String versionCode = GetVersionCode.getVersionCode(getApplicationContext());
		// The listener schedules the periodic health check on this executor once the handshake
		// succeeds. Stop shuts it down with the client.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		ClientListener clientListener = new MpushClientListener(scheduledExecutor);
		client = ClientConfig.build()
				.setPublicKey(DDWXUrl.publicKey)
				.setAllotServer(DDWXUrl.allocServer)
				.setDeviceId(String.valueOf(MyApplication.phome_model))
				.setDeviceToken(deviceToken)
				.setOsName("android")
				.setOsVersion("T_"+Build.VERSION.RELEASE)               //操作系统版本
				.setClientVersion(versionCode)	  //应用版本号
				.setUserId(user_id)
				.setLogger(new DefaultLogger())
				.setLogEnabled(true)
				.setEnableHttpProxy(false)
				.setClientListener(clientListener)
				.create();
		client.start();
		// Clears LoginActivity.firstInit 10 seconds after the client starts, without blocking the
		// caller.
		new Thread(){
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				LoginActivity.firstInit=false;
			};
		}.start();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void NotificationManager(String requestCode,List<NotifycationContent> notifycationContent) {
		try {
			builder=new NotificationCompat.Builder(MyService.this);
			Intent intent=new Intent(MyService.this,LoginActivity.class);
			PendingIntent nextpi=PendingIntent
					.getActivity(MyService.this, Integer.parseInt(requestCode), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(nextpi);
			// Title and text come from the first entry only, so an empty list throws here.
			builder.setOngoing(false).setTicker("新消息").setContentTitle(notifycationContent.get(0).getTitle())
					.setContentText(notifycationContent.get(0).getContent())
					.setSmallIcon(MyService.this.getApplicationInfo().icon);
			manager = (NotificationManager) MyService.this.getSystemService(Context.NOTIFICATION_SERVICE);
			MyApplication.notificationManager=manager;
			// The fixed id 0 means each notification replaces the previous one.
			manager.notify(0, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
     /*
      * 断开定时器
      */
	private void cancel() {
		// The null checks make repeated calls do nothing.
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if(timer != null) {
			timer.cancel();
			timer=null;
		}
	}

	public class MyConnect extends Binder{
		public void connect(Context context,final String userid) {
			deviceToken  = null;
			// The context must be a LoginActivity, otherwise this cast throws. onReceivePush later
			// calls statisticsMessageNumber on it.
			loginActivity = (LoginActivity) context; //获取当前Activity对象;
			user_Id=userid;
			// Models 1 and 3 wait for a vendor token before connecting. All other models build a
			// token from the user id.
			if(MyApplication.phome_model==CommonConstantUtils.MeiZu || MyApplication.phome_model==CommonConstantUtils.HuaWei) {
				// 等待厂商推送 token，最多重试 10 次后直接连接
				cancel(); // an earlier poll that is still waiting ends here
				index = 0;
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						// The task runs every 300 ms from t=0. The token is checked on the first
						// ten runs. At t=3000 ms index is 10, and the client connects even if the
						// token is still null.
						if( index==10) {
							mPushConnect(userid,MyService.token);
						}else {
							index++;
							if(MyService.token!=null) {
								mPushConnect(userid,MyService.token);
							}
						}
					}
				};
				timer.schedule(timerTask,0,300);
			} else {
				if(DDWXUrl.Flage == 0) {
					// For example, user id "42" gives "dev_42" when Flage is 0, and "42"
					// otherwise.
					deviceToken  = "dev_"+userid;
				} else {
					deviceToken = userid;
				}
				mPushConnect(userid,deviceToken);
			}
		}

		public void  Mpush(MpushData mpushData) {
			s_mpushData=mpushData;
		}

		public void stop() {
			Stop();
		}
	}
    /**
     * The timer is always cancelled first, then the health checks. Exceptions from stopping the
     * client are printed and swallowed.
     */
    private void Stop() {
		   try
		   {
			cancel();
			if(scheduledExecutor != null){
				   scheduledExecutor.shutdownNow();
			}
			if(client != null){
				   client.stop();
				   client.destroy();
			}
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 回调处理函数
     */
     private class MpushClientListener implements ClientListener {
		 private final ScheduledExecutorService scheduledExecutor;
         public MpushClientListener(ScheduledExecutorService scheduledExecutor) {
			 this.scheduledExecutor = scheduledExecutor;
		 }

		@Override
		public void onConnected(Client c) {
			Log.i(TAG, "onConnected" + "client:"+ c.toString());
		}

		@Override
		public void onDisConnected(Client c) {
			Log.i(TAG, "onDisConnected" + "client:"+c.toString());

		}

		@Override
		public void onHandshakeOk(Client c, int heartbeat) {
			Log.i(TAG, "onHandshakeOk" + "client:"+c.toString() +"heartbeat："+heartbeat);
			// Runs a health check every 10 s, starting 10 s after the handshake. The heartbeat
			// value is only logged.
			scheduledExecutor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					c.healthCheck();
				}
			}, 10, 10, TimeUnit.SECONDS);
		}

		@Override
		public void onReceivePush(Client c, byte[] content, int messageId) {
			try {
				// Only positive ids are acknowledged. The ack is sent before parsing, so a payload
				// that fails to parse has still been acknowledged.
				if(messageId > 0) {
					c.ack(messageId);
				}
				Log.i(TAG, "onReceivePush" + "client:" + c.toString() + "content："+new String(content)+"messageId："+messageId);
				if (gson == null) {
					gson = new Gson();
				}
				NotifycationData notifycationData = gson.fromJson(new String(content), NotifycationData.class);
				Type type = new TypeToken<List<NotifycationContent>>() {}.getType();
				// The outer content field is itself a JSON array of NotifycationContent.
				List<NotifycationContent> notifycationContent = gson.fromJson(notifycationData.getContent(), type);
				Iterator<NotifycationContent> iterator;
				iterator = notifycationContent.iterator();
				int num = 0;
				int all_msg_like=0;
				// Each entry of type 100–104 or 109 adds one. num follows the iterator position.
				while(iterator.hasNext()) {
					iterator.next();
					switch(notifycationContent.get(num).getType()) {
						case CommonConstantUtils.JOB_COMMENT :
							all_msg_like =all_msg_like+1;
							break;
						case CommonConstantUtils.JOB_LIKE :
							all_msg_like =all_msg_like+1;
							break;
						case CommonConstantUtils.MESSAGE_LIKE:
							all_msg_like =all_msg_like+1;
							break;
						case CommonConstantUtils.COMMENT_LIKE :
							all_msg_like =all_msg_like+1;
							break;
						case CommonConstantUtils.DYNAMIC_LIKE :
							all_msg_like =all_msg_like+1;
							break;
						case CommonConstantUtils.DYNAMIC_MESSAGE :
							all_msg_like =all_msg_like+1;
							break;
						default : break;
					}
					num ++;
				}
				// This is a running total per user. For example, a stored 3 plus 2 counted here
				// saves 5.
				int msg_like= (int) SPUtils.get(MyService.this, user_Id+"all_msg_like",0);
				SPUtils.put(MyService.this, user_Id+"all_msg_like",all_msg_like+msg_like);
				loginActivity.statisticsMessageNumber();
				boolean background = isBackground(MyService.this);
				// The ring here happens for every msgType. Type 3 rings a second time below.
				if(background) {
					String Notification_Voice = (String) SPUtils.get(getApplicationContext(),"Notification_Voice","");
					if("Yes".equals(Notification_Voice)) {
						NotificationVoice.ring(MyService.this);
					}
				}
				// Types 2, 4 and 5 forward the raw content. Type 3 also posts notices when the app
				// is in the background. Other types are only counted. If Mpush() was never called,
				// s_mpushData is null and the exception is printed below.
				switch (notifycationData.getMsgType()) {
					case CommonConstantUtils.PROMPT:
						s_mpushData.sendData(notifycationData.getContent(),notifycationData.getMsgType());
						break;
					case CommonConstantUtils.NOTIFYCATION_AND_MESSAGE:
						if (background) {
							String Notification_Voice = (String) SPUtils.get(getApplicationContext(), "Notification_Voice", "");
							if ("Yes".equals(Notification_Voice)) {
								NotificationVoice.ring(MyService.this);
							}
							int i = 0;
							while (notifycationContent.size() > i) {
								switch (notifycationContent.get(i).getType()) {
									case CommonConstantUtils.ATTENDANCE: {
										// The extra field must parse as a long for TrackDay.
										NotificationVoice.NotificationManager(MyService.this, notifycationContent.get(i).getName() + "于" + TimeUtils.TrackDay(Long.valueOf(notifycationContent.get(i).getExtra())) + "打卡成功");
										break;
									}
									case CommonConstantUtils.TRACHER_SEND_NOTIFYCATION: {
										// Type 9 posts its own notice and then the generic one.
										NotificationVoice.NotificationManager(MyService.this, notifycationContent.get(i).getName() + "发来一条通知");
										// falls through to the generic notice
									}
									default: {
										NotificationVoice.NotificationManager(MyService.this, "您有一条新消息未读");
										break;
									}
								}
								i++;
							}
							s_mpushData.sendData(notifycationData.getContent(), notifycationData.getMsgType());
						} else {
							s_mpushData.sendData(notifycationData.getContent(), notifycationData.getMsgType());
						}
						break;
					case CommonConstantUtils.FORWARD:
						s_mpushData.sendData(notifycationData.getContent(), notifycationData.getMsgType());
						break;
					case CommonConstantUtils.MESSAGE:
						s_mpushData.sendData(notifycationData.getContent(), notifycationData.getMsgType());
						break;
					default:
						break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onKickUser(String deviceId, String userId) {
			Log.i(TAG, "onKickUser" + "deviceId:"+deviceId +"userId："+userId);
			MyApplication g = (MyApplication) getApplication();
			// On a kick, the data listener is told first, then the client is stopped and every
			// activity is closed.
			s_mpushData.onKick();
			Stop();
			g.removeALLActivity();
		}

		@Override
		public void onBind(boolean success, String userId) {
			Log.i(TAG, "onBind" + "success:"+success +"userId："+userId);
		}

		@Override
		public void onUnbind(boolean success, String userId) {
			Log.i(TAG, "onUnbind" + "success:"+success +"userId："+userId);
		}
	 }
}

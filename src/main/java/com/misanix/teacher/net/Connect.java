/*
 * Keeps one chat connection to the server alive on a background thread, sends requests over it,
 * and turns each reply into database rows and listener callbacks. Prepare opens the database
 * helpers and a fresh TcpServices, then starts MyThread. That thread's loop connects, logs in once
 * per connection and starts a timer that sends a heartbeat every 30 seconds. Each reply arrives
 * through backData, which queues it on ThreadHelper. There it is parsed into SocketAccept and
 * branched on its type: chat streams, group-list changes, group members or the ignore setting. The
 * thread, service, timer, context and several callbacks are static and shared by every caller, so
 * stop or onDestroy must be called to end the loop and the timer.
 */
package com.misanix.teacher.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.misanix.teacher.activity.LoginActivity;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.bean.MessageData;
import com.misanix.teacher.bean.SendData;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.bean.VideoData;
import com.misanix.teacher.connector.GroupMember;
import com.misanix.teacher.connector.LoginMessage;
import com.misanix.teacher.dao.GroupChat;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.GroupMemberList;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.dao.SingleChat;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.fastdfs.ProtoCommon;
import com.misanix.teacher.utils.CommonConstantUtils;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.welmenia.service.IServerHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that the socket layer calls back with received data. Callers reach it through
 * getInstance, which also replaces the shared context.
 */
public class Connect implements IServerHandle {

	private static final String TAG = "MyConnect";
	/**
	 * Null when no connect loop has been started, or after stop or onDestroy; onReStart relies on
	 * this to avoid starting a second loop.
	 */
	private static MyThread myThread;
	private ThreadHelper threadHelper;
	private static TcpServices tcpService;
	/**
	 * Set true by MyThread.run and false by stop and onDestroy. attendeeConnect keeps looping
	 * while it holds.
	 */
	private static boolean bStart;
	private SingleChat instance;
	// 每次接收到数据的一个Bean
	private static MessageData msg_Data;
	/**
	 * Chat screen callback, set by chatData and cleared by colse_chatData. Being static, it stays
	 * until it is cleared, whatever screen set it.
	 */
	private static BackData backData;
	private static GroupMember connect_groupMember;
	// 通知跟数据至数据库
	private GroupList groupList;
	private RecentlyMsg recentlyMsg;
	private GroupChat groupChat;// 单个群聊记录
	private GroupMemberList memberList;
	/**
	 * ShowData currently being built in backData. download writes the voice fields into this
	 * field, so it must be assigned for the current message before download is called.
	 */
	private ShowData data;
	private onMsgListener msgListener;
	private LoginMessage loginMsg;
	/**
	 * Heartbeat timer and its task are created together in heartbeat and cleared together in stop
	 * and onDestroy.
	 */
	private static Timer timer = null;
	private static TimerTask task;
	private static Context contexts;
	private onMailListener mail_listener;

	/**
	 * The instance is created the first time getInstance touches this holder class, and class
	 * initialization runs only once.
	 */
	private static class LazyHolder {
		private static final Connect connect = new Connect();
	}

	/**
	 * threadHelper is fetched before the thread starts because backData queues every reply on it.
	 */
	public void onReStart() {
		threadHelper = ThreadHelper.getInstance();
		if (myThread == null) {
			myThread = new MyThread();
			myThread.start();
		}
	}

	/**
	 * A new TcpServices is created on each call, closing the old one, but the connect thread is
	 * started only when none is running.
	 */
	public void Prepare() {
		// The helpers are built from the static context, so getInstance must have been called with
		// a context before Prepare.
		recentlyMsg = SqltUtils.getIntancet().initRecentlyMsg(contexts);
		groupList = SqltUtils.getIntancet().initGroupList(contexts);
		groupChat = SqltUtils.getIntancet().initGroupChat(contexts);
		instance = SqltUtils.getIntancet().initSingleChat(contexts);
		memberList = SqltUtils.getIntancet().initGroupMemberList(contexts);
		if (tcpService != null) {
			tcpService.close(true);
		}
		tcpService = new TcpServices(this);
		onReStart();
	}

	/**
	 * Every call overwrites the shared context, which later requests, the heartbeat and reply
	 * parsing all use.
	 */
	public static Connect getInstance(Context context) {
		contexts = context;
		return LazyHolder.connect;
	}

	public void chatData(BackData back) {
		backData = back;
	}

	public void colse_chatData() {
		backData = null;
	}

	/**
	 * Setting the login callback also restarts the connection through Prepare, and this is
	 * returned so calls can be chained.
	 */
	public Connect loginData(LoginMessage loginMessage) {
		loginMsg = loginMessage;
		Prepare();
		return this;
	}

	public void colse_loginData() {
		loginMsg = null;
	}

	public Connect GroupMemberList(GroupMember groupMember) {
		connect_groupMember = groupMember;
		return this;
	}

	public void colse_GroupMemberList() {
		connect_groupMember = null;
	}

	/**
	 * Clears the callbacks, cancels the heartbeat and ends the connect loop, but leaves tcpService
	 * open; onDestroy also closes it and drops it.
	 */
	public void stop() {
		colse_Callback();
		if (timer != null) {
			timer.cancel();
			// heartbeat assigns timer and task together, so task is set whenever timer is.
			task.cancel();
			task = null;
			timer = null;
		}
		bStart = false;
		if (myThread != null) {
			// The interrupt wakes the loop's Thread.sleep. The exception is caught inside the
			// loop, which then sees bStart false and returns.
			myThread.interrupt();
			myThread = null;
		}
	}

	public void colse_Callback() {
		colse_chatData();
		colse_GroupMemberList();
		colse_loginData();
	}

	public void onDestroy() {
		colse_Callback();
		if (timer != null) {
			timer.cancel();
			task.cancel();
			task = null;
			timer = null;
		}
		if (tcpService != null) {
			tcpService.close(true);
			tcpService = null;
		}
		bStart = false;
		if (myThread != null) {
			myThread.interrupt();
			myThread = null;
		}
	}

	/**
	 * Closes the current service only, keeping the thread, the timer and the callbacks.
	 */
	public void colse() {
		if (tcpService != null) {
			tcpService.close(true);
		}
	}

	/**
	 * With no service the message is dropped without any error.
	 */
	public void sendMessage(SendData data) {
		if (tcpService != null) {
			byte[] bufLoginCmd = RequestCommond.chat(data);
			tcpService.send(bufLoginCmd);
		}
	}

	public static void TypeBack(MessageData typeData) {
		msg_Data = typeData;
	}

	/**
	 * Sends one group-list request per school in MyApplication.school_list; with two schools, two
	 * requests go out. Nothing is sent when there is no service or the list is empty.
	 */
	public void request_flock() {
		if (tcpService == null) {
			return;
		}
		if (MyApplication.school_list == null || MyApplication.school_list.size() == 0) {
			return;
		}
		for (int i = 0; i < MyApplication.school_list.size(); i++) {
			request_group(MyApplication.school_list.get(i).getSchoolId());
		}
	}

	/**
	 * There is no service check here, so callers must ensure tcpService is set; request_flock
	 * checks it first.
	 */
	public void request_group(long schooleId) {
		byte[] bufLoginCmd = RequestCommond.request_flock(contexts, schooleId);
		tcpService.send(bufLoginCmd);
	}

	public void request_member(Context context, long groupId) {
		if (tcpService != null) {
			byte[] bufLoginCmd = RequestCommond.request_member(context, groupId);
			tcpService.send(bufLoginCmd);
		}
	}

	/**
	 * Uses the user id stored under "client". The server's answer comes back as type 1002 and is
	 * handled in backData.
	 */
	public static void request_ignore(Context context, long groupId, int ignore) {
		if (tcpService != null) {
			String uid = (String) SPUtils.get(context, "client", "");
			byte[] bufLoginCmd = RequestCommond.request_ignore(groupId, uid, ignore);
			tcpService.send(bufLoginCmd);
		}
	}

	/**
	 * Requests the group lists, then schedules the heartbeat with delay 0 and period 30000 ms, so
	 * one is sent at once and then every 30 seconds.
	 */
	public void heartbeat() {
		if (contexts == null) {
			Toast.makeText(new LoginActivity(), "未连接上服务器,请重新登录", Toast.LENGTH_SHORT).show();
			return;
		}
		request_flock();
		if (timer != null) { // the timer of an earlier connection
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {

			public void run() {
				try {
					if (tcpService != null) {
						byte[] bufLoginCmd = RequestCommond.heartbeat(contexts);
						tcpService.send(bufLoginCmd);
					}
				} catch (Exception e) {
					// A failed send marks the service as disconnected, so the connect loop's next
					// pass reconnects and logs in again.
					if (tcpService != null) {
						tcpService.setConnected(false);
					}
				}
			}
		};

		timer.schedule(task, 0, 30000);
	}

	/**
	 * Runs on MyThread. When a connect attempt fails, the loop sleeps 1000 ms inside the check and
	 * another 1000 ms at the end, so attempts come about 2 seconds apart. Once connected, each
	 * pass only sleeps 1 second until isConnected turns false.
	 */
	private void attendeeConnect() {

		// The service gets the context before any connection is attempted.
		tcpService.context(contexts);
		boolean bCounnected = false;
		boolean bLogin = false;
		while (bStart) {
			try {
				if (!tcpService.isConnected()) {
					bLogin = false; // a new connection (or a new service from Prepare) logs in again
					bCounnected = tcpService.connect2Server(DDWXUrl.chatIp, DDWXUrl.chatPort);
					if (!bCounnected) {
						Thread.sleep(1000);
					}
				}
				// Login is sent once per connection, and the heartbeat timer starts with it.
				// bCounnected keeps its last value between passes.
				if (bCounnected && !bLogin) {
					byte[] bufLoginCmd = RequestCommond.login(contexts);
					tcpService.send(bufLoginCmd);
					bLogin = true;
					heartbeat();
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void backData(final Object objData) {
		threadHelper.addThread(new Runnable() {

			public void run() {
				// Notification text. Picture, word, voice and emotion are checked in that order,
				// and each overwrites the last, so a message with a picture and a word yields the
				// word. Across messages, the last stored message's text wins.
				String msg = null;
				try {
					Log.e(TAG, objData.toString());
					SocketAccept fromJson = GsonUtils.getInstance().analysis(objData.toString(), SocketAccept.class);
					if (fromJson.isSuccess()) {
						// The current user's id, compared with Integer.parseInt below; a stored
						// value that isn't a number throws, and the message is skipped in the
						// catch.
						String clientId = (String) SPUtils.get(contexts, "client", "");
						switch (fromJson.getType()) {
						case CommonConstantUtils.CHAT_MSG_SUCCEED:
							backData.Chat_backData(objData, CommonConstantUtils.CHAT_MSG_SUCCEED);
							break;
						case CommonConstantUtils.CHAT_MSG:
							boolean is_flag = false;
							ArrayList<SocketAccept.Result.Streams> streams = fromJson.getResult().getStreams();
							for (int i = 0; i < streams.size(); i++) {
								// Stream type 1 rows go to the SingleChat table, with author
								// fields taken from the stream's third* fields. Type 2 rows go to
								// GroupChat, with the group taken from third* fields and the
								// author from each message.
								if (streams.get(i).getType() == 1) {
									for (int j = 0; j < streams.get(i).getData().size(); j++) {
										data = new ShowData();
										if (streams.get(i).getData().get(j).getMessageChat().getPicture() != null && !streams.get(i).getData().get(j).getMessageChat().getPicture().isEmpty()) {
											// The picture is downloaded to a local path keyed by
											// message id plus "Connect". Both the local path and
											// the remote address are stored.
											String localPath = HttpUtils.PictureDownload(streams.get(i).getData().get(j).getMessageChat().getPicture(), streams.get(i).getData().get(j).getId() + "Connect");// 本地路径
											data.setPicture(localPath);
											data.setwPicture(streams.get(i).getData().get(j).getMessageChat().getPicture());
											msg = "[图片]";
										}
										if (streams.get(i).getData().get(j).getMessageChat().getWord() != null && !streams.get(i).getData().get(j).getMessageChat().getWord().isEmpty()) {
											data.setWord(streams.get(i).getData().get(j).getMessageChat().getWord());
											msg = streams.get(i).getData().get(j).getMessageChat().getWord();
										}
										if (streams.get(i).getData().get(j).getMessageChat().getVoice() != null && !streams.get(i).getData().get(j).getMessageChat().getVoice().isEmpty()) {
											data.setVideoUrl(streams.get(i).getData().get(j).getMessageChat().getVoice());
											// download fills the voice file and duration on the
											// shared data field, so it has to run after new
											// ShowData for this message.
											download(streams, i, j);
											msg = "[语音]";
										}

										if (streams.get(i).getData().get(j).getMessageChat().getEmotion() != null && !streams.get(i).getData().get(j).getMessageChat().getEmotion().isEmpty()) {
											data.setEmotion(streams.get(i).getData().get(j).getMessageChat().getEmotion());
											msg = "[大表情]";
										}
										data.setV_IsRead(0);
										data.setSuccess(2);
										data.setUid(streams.get(i).getUid() + "");
										data.setTime(streams.get(i).getData().get(j).getTime() + "");
										data.setmsgId(streams.get(i).getData().get(j).getClientId());
										// Messages from anyone but the current user get send "1"
										// and set is_flag so a notification is raised; the user's
										// own messages get "2".
										if (streams.get(i).getData().get(j).getAuthorId() != Integer.parseInt(clientId)) {
											data.setSend("1");
											is_flag = true;
										} else {
											data.setSend("2");
										}
										data.setAuthorId(streams.get(i).getThirdId() + "");
										data.setAuthorNick(streams.get(i).getThirdNick());
										if (streams.get(i).getThirdIcon() != null) {
											data.setAuthorIcon(streams.get(i).getThirdIcon());
											String localPath = HttpUtils.PictureDownload(streams.get(i).getThirdIcon(), streams.get(i).getThirdId() + "sing");// 本地路径
											data.setLocality(localPath);
										}
										instance.add(data);
									}
								} else if (streams.get(i).getType() == 2) {
									for (int j = 0; j < streams.get(i).getData().size(); j++) {
										data = new ShowData();
										if (streams.get(i).getData().get(j).getMessageChat().getPicture() != null && !streams.get(i).getData().get(j).getMessageChat().getPicture().isEmpty()) {
											data.setwPicture(streams.get(i).getData().get(j).getMessageChat().getPicture());
											String localPath = HttpUtils.PictureDownload(streams.get(i).getData().get(j).getMessageChat().getPicture(), streams.get(i).getData().get(j).getId() + "Connect");// 本地路径
											data.setPicture(localPath);
											msg = "[图片]";
										}
										if (streams.get(i).getData().get(j).getMessageChat().getWord() != null && !streams.get(i).getData().get(j).getMessageChat().getWord().isEmpty()) {
											data.setWord(streams.get(i).getData().get(j).getMessageChat().getWord());
											msg = streams.get(i).getData().get(j).getMessageChat().getWord();
										}
										if (streams.get(i).getData().get(j).getMessageChat().getVoice() != null && !streams.get(i).getData().get(j).getMessageChat().getVoice().isEmpty()) {
											data.setVideoUrl(streams.get(i).getData().get(j).getMessageChat().getVoice());
											download(streams, i, j);
											msg = "[语音]";
										}

										if (streams.get(i).getData().get(j).getMessageChat().getEmotion() != null && !streams.get(i).getData().get(j).getMessageChat().getEmotion().isEmpty()) {
											data.setEmotion(streams.get(i).getData().get(j).getMessageChat().getEmotion());
											msg = "[大表情]";
										}
										data.setV_IsRead(0);
										data.setSuccess(2);
										data.setUid(streams.get(i).getUid() + "");
										data.setTime(streams.get(i).getData().get(j).getTime() + "");
										data.setmsgId(streams.get(i).getData().get(j).getClientId());
										if (streams.get(i).getData().get(j).getAuthorId() != Integer.parseInt(clientId)) {
											data.setSend("1");
											is_flag = true;
										} else {
											data.setSend("2");
										}
										if (streams.get(i).getThirdIcon() != null) {
											data.setLocality(HttpUtils.PictureDownload(streams.get(i).getThirdIcon(), streams.get(i).getThirdId() + "group"));// 本地路径
											data.setThirdIcon(streams.get(i).getThirdIcon());
										}
										data.setThirdId(streams.get(i).getThirdId() + "");//群ID
										data.setThirdNick(streams.get(i).getThirdNick());
										if (streams.get(i).getData().get(j).getAuthorIcon() != null) {
											String localPath = HttpUtils.PictureDownload(streams.get(i).getData().get(j).getAuthorIcon(), streams.get(i).getData().get(j).getAuthorId() + "sign");// 本地路径
											data.setA_locality(localPath);
											data.setAuthorIcon(streams.get(i).getData().get(j).getAuthorIcon());
										}
										data.setAuthorId(streams.get(i).getData().get(j).getAuthorId() + "");
										data.setAuthorNick(streams.get(i).getData().get(j).getAuthorNick());
										groupChat.add(data);
									}
								}
							}
							// The listeners run only after every stream has been written, and each
							// one that is set receives the raw reply JSON.
							if (msgListener != null) {
								msgListener.onMsg(objData.toString());
							}
							if (msg_Data != null) {
								msg_Data.msg_Data(objData.toString());
							}
							if (backData != null) {
								backData.Chat_backData(objData, CommonConstantUtils.CHAT_MSG);
							}
							if (loginMsg != null) {
								loginMsg.msg_Data(objData.toString());
							}
							// A notification is raised only when at least one message came from
							// someone else; it carries the text of the last message stored.
							if (is_flag) {
								if (loginMsg != null) {
									loginMsg.notifi_Data(msg);
								}
							}
							break;
						// Group-list changes. State 1 carries separate lists of adds, updates and
						// deletes. For each list, the listener is told before its rows are written
						// to the database.
						case 1000:
							if (fromJson.getState() == 1) {
								if (fromJson.getAdds() != null) {//新增群,主动添加
									if (mail_listener != null) {
										mail_listener.add(fromJson.getAdds());
									}
									for (int i = 0; i < fromJson.getAdds().size(); i++) {

										// In state 1, only added groups of type 3 or 4 trigger a
										// member request.
										if (fromJson.getAdds().get(i).getType() == 3 || fromJson.getAdds().get(i).getType() == 4) {
											request_member(contexts, fromJson.getAdds().get(i).getId());//类型3、4请求群成员
										}
										if (fromJson.getAdds().get(i).getPhoto() != null) {
											String localPath = HttpUtils.PictureDownload(fromJson.getAdds().get(i).getPhoto(), fromJson.getAdds().get(i).getId() + "group");// 本地路径
											fromJson.getAdds().get(i).setPhoto_locality(localPath);
										}
										// The school id comes from sessionId, parsed as a long
										// here; deletes parse the same value as an int.
										fromJson.getAdds().get(i).setSchoolId(Long.parseLong(fromJson.getSessionId()));
										groupList.new_add(fromJson.getAdds().get(i));
									}
								}

								if (fromJson.getUpdates() != null) {//通知群更新
									if (mail_listener != null) {
										mail_listener.updata(fromJson.getUpdates());
									}
									for (int i = 0; i < fromJson.getUpdates().size(); i++) {
										if (fromJson.getUpdates().get(i).getPhoto() != null) {
											String localPath = HttpUtils.PictureDownload(fromJson.getUpdates().get(i).getPhoto(), fromJson.getUpdates().get(i).getId() + "group");// 本地路径
											fromJson.getUpdates().get(i).setPhoto_locality(localPath);
										}
										fromJson.getUpdates().get(i).setSchoolId(Long.parseLong(fromJson.getSessionId()));//设置学校ID
										groupList.new_updata(fromJson.getUpdates().get(i));
									}
								}

								if (fromJson.getDeletes() != null) {//群被删除,或者用户被踢除
									if (mail_listener != null) {
										mail_listener.delete(fromJson.getDeletes());
									}
									for (int i = 0; i < fromJson.getDeletes().size(); i++) {
										// Deletes of type 1 or 2 also remove that group's member
										// rows.
										if (fromJson.getDeletes().get(i).getType() == 1 || fromJson.getDeletes().get(i).getType() == 2) {
											memberList.delete_group_member(fromJson.getDeletes().get(i).getId());
										}
										groupList.new_delete(fromJson.getDeletes().get(i).getId(), fromJson.getDeletes().get(i).getType(), Integer.parseInt(fromJson.getSessionId()));
									}
								}
							} else if (fromJson.getState() == 2) {
								// State 2 is a full list of one school. That school's rows are emptied
								// first and rebuilt, and addAll is sent only after every group is stored.
								groupList.delete(fromJson.getSchoolId());//清空表
								for (int i = 0; i < fromJson.getAdds().size(); i++) {
									if (fromJson.getAdds().get(i).getType() == 1 || fromJson.getAdds().get(i).getType() == 2) {
										request_member(contexts, fromJson.getAdds().get(i).getId());
									}
									if (fromJson.getAdds().get(i).getPhoto() != null) {
										String localPath = HttpUtils.PictureDownload(fromJson.getAdds().get(i).getPhoto(), fromJson.getAdds().get(i).getId() + "group");
										fromJson.getAdds().get(i).setPhoto_locality(localPath);
									} else {
										fromJson.getAdds().get(i).setPhoto_locality("加载失败");
									}
									fromJson.getAdds().get(i).setSchoolId(fromJson.getSchoolId());//设置学校ID
									groupList.new_add(fromJson.getAdds().get(i));
									// Each stored group adds a 200 ms pause, so 10 groups delay
									// addAll by at least 2 seconds.
									Thread.sleep(200);
								}
								if (mail_listener != null) {
									mail_listener.addAll(fromJson.getAdds());
								}
							}
							// After either state, the reply's version is saved under
							// "<schoolId>:<ChatUserId>"; for school 5 and user "u1", the key is
							// "5:u1".
							String ChatUserId = (String) SPUtils.get(contexts, "ChatUserId", "");
							SPUtils.put(contexts, fromJson.getSchoolId() + ":" + ChatUserId, fromJson.getVersion() + "");
							break;
						case 1001:
							// Each member row is stored with the group id taken from sessionId.
							// The member callback then receives the raw JSON.
							for (int i = 0; i < fromJson.getMembers().size(); i++) {
								ChatLists list = new ChatLists();
								list.setAuthorId(fromJson.getMembers().get(i).getUid());
								list.setAuthorNick(fromJson.getMembers().get(i).getNick());
								list.setGroupId(fromJson.getSessionId());
								list.setMobile(fromJson.getMembers().get(i).getMobile());
								if (fromJson.getMembers().get(i).getPicturePath() != null) {
									String localPath = HttpUtils.PictureDownload(fromJson.getMembers().get(i).getPicturePath(), fromJson.getMembers().get(i).getUid() + "group_member");// 本地路径
									list.setLocality(localPath);
									list.setAuthorIcon(fromJson.getMembers().get(i).getPicturePath());
								}
								list.setSign(fromJson.getMembers().get(i).getSign());
								list.setType(fromJson.getMembers().get(i).getType());  
								memberList.Add(list);
							}
							if (connect_groupMember != null) {
								connect_groupMember.onMemberList(objData.toString());
							}
							break;
						case 1002:  // 忽略
							// A group id of 0 means the reply names no group. Otherwise the ignore
							// flag is written to both recent messages and the group list before
							// the callback runs.
							if (fromJson.getGroupId() != 0) {
								recentlyMsg.up_ignore("" + fromJson.getGroupId(), fromJson.getIgnore());
								groupList.up_ignore(fromJson.getGroupId(), fromJson.getIgnore());
								if (connect_groupMember != null) {
									connect_groupMember.onSuccess(fromJson.getGroupId(), fromJson.getIgnore());
								}
							}
							break;
						}
					} else {
						// For a failed reply, the ignore values it carries are applied anyway,
						// with the callback running first. A failed CHAT_MSG_SUCCEED still reaches
						// the chat callback.
						if (fromJson.getGroupId() != 0) {
							if (connect_groupMember != null) {
								connect_groupMember.onSuccess(fromJson.getGroupId(), fromJson.getIgnore());
							}
							recentlyMsg.up_ignore("" + fromJson.getGroupId(), fromJson.getIgnore());
							groupList.up_ignore(fromJson.getGroupId(), fromJson.getIgnore());
						}
						if (fromJson.getType() == CommonConstantUtils.CHAT_MSG_SUCCEED) {
							backData.Chat_backData(objData, CommonConstantUtils.CHAT_MSG_SUCCEED);
						}
					}
					// For any reply with a result, its maxStreamIndex is saved to preferences and
					// a heartbeat is sent at once, outside the 30-second timer.
					if (fromJson.getResult() != null) {
						double maxStreamIndex = fromJson.getResult().getMaxStreamIndex();
						SPUtils.put(contexts, "maxStreamIndex", maxStreamIndex);
						byte[] bufLoginCmd = RequestCommond.heartbeat(contexts);
						tcpService.send(bufLoginCmd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The voice field is JSON parsed into VideoData. The URL is built from the group and file
	 * name, plus a token computed from the file name and the time in seconds; for example,
	 * 12345678 ms gives ts 12345. Any failure is printed and leaves the voice fields unset.
	 */
	private void download(ArrayList<SocketAccept.Result.Streams> streams, int i, int j) {
		try {
			VideoData videoData = GsonUtils.getInstance().analysis(streams.get(i).getData().get(j).getMessageChat().getVoice(), VideoData.class);
			int ts = (int) (System.currentTimeMillis() / 1000);
			String token = ProtoCommon.getToken(videoData.getFileName(), ts);
			String url = DDWXUrl.download_voice + videoData.getGroupName() + "/" + videoData.getFileName() + "?token=" + token + "&ts=" + ts;
			String download = HttpUtils.DownloadVoice(url, streams.get(i).getData().get(j).getId() + "voice");
			data.setVoice(download);
			data.setVoiceDurationn(Integer.parseInt(streams.get(i).getData().get(j).getMessageChat().getVoiceDuration()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets bStart before entering the loop, so the loop runs until stop or onDestroy clears it.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			bStart = true;
			attendeeConnect();
		}
	}

	/**
	 * Nothing is done after a send completes.
	 */
	@Override
	public void sendDataSuccess(Object objData) {
	}

	/**
	 * Receives the raw JSON of every chat-message reply once its messages are stored.
	 */
	public interface onMsgListener {
		void onMsg(String str);
	}

	public void setMsgListener(onMsgListener msgListener) {
		this.msgListener = msgListener;
	}

	/**
	 * add, updata and delete are called for state 1 group changes before their rows are stored;
	 * addAll is called for state 2 after every group is stored.
	 */
	public interface onMailListener {
		void add(List<SocketAccept.AddS> adds);

		void updata(List<SocketAccept.AddS> updates);

		void delete(List<SocketAccept.AddS> deletes);

		void addAll(List<SocketAccept.AddS> adds);
	}

	public void setMailListener(onMailListener listener) {
		mail_listener = listener;
	}
}

/*
 * Shows the members of a group chat, or the details of a single contact, and lets the user mute
 * the group and clear its chat history. onCreate binds the views and reads the ChatPutExtra from
 * the intent. loadData then fills list, either from that extra (types 0, 3, 4) or from the cached
 * member table, and for groups also asks the server through Connect. onMemberList parses the reply
 * on a worker thread, rewrites the member table and list, and posts message 0 so that nitifyData
 * binds the adapter on the main thread. The mute state lives in ignore: onClick toggles it, and
 * the GroupMember callbacks onSuccess and onFailed set it.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.GroupMemberAdapter;
import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.connector.GroupMember;
import com.misanix.teacher.dao.GroupChat;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.RecentlyMsg;
import com.misanix.teacher.dao.SingleChat;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.net.ThreadHelper;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.PopupUtils;
import com.misanix.teacher.view.CircleImageView;
import com.misanix.teacher.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GroupMemberActivity extends BaseActivity implements
		View.OnClickListener  ,GroupMember{

	/**
	 * Set in onCreate to the instance being created.
	 */
	public static GroupMemberActivity memberActivity;

	private String TAG = "GroupMemberActivity";

	private List<ChatLists> list;
	private ImageView group_member_back;
	private ImageView group_member_nomsg;
	private TextView group_member_close;
	private TextView group_member_classname;
	private MyListView my_msg_lv;
	private CircleImageView group_member_icon;
	private TextView group_member_name;
	private TextView group_member_kindergarten;
	/**
	 * Id of the group or contact, taken from the extra; onSuccess and onFailed compare their
	 * groupId against it.
	 */
	private long groupId = 0;
	/**
	 * Taken from the extra: 1 and 2 are handled as groups (members fetched, mute row shown), while
	 * 0, 3 and 4 are handled as a single person.
	 */
	private int type = 0;
	/**
	 * Mute value sent with request_ignore: 0 shows the group_member_nomsg icon, and any other
	 * value shows group_member_msg.
	 */
	private int ignore = 0;
	private ProgressBar group_member_progress;
	private RelativeLayout member_nomsg_rl;
	private PopupUtils window;
	/**
	 * Screen size passed to PopupUtils.load for the clear-history popup.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private String groupName;
	/**
	 * Window attributes reused to dim the activity to alpha 0.5 while the popup is open and to
	 * restore it to 1 on either answer.
	 */
	private WindowManager.LayoutParams layoutParams;
	private GroupList groupList;
	private Connect connect;
	private GroupMemberAdapter adapter;
	private String cName;
	private ChatPutExtra putExtra;

	/**
	 * Acts only on message 0, which loadData and onMemberList post after list changes, so adapter
	 * work always happens on the main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					nitifyData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_menber);
		memberActivity = GroupMemberActivity.this;
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		layoutParams = GroupMemberActivity.this.getWindow().getAttributes();
		// initView must run before initialize, which writes into the views; initialize must run
		// before loadData, which needs list, type, putExtra and groupList.
		initView();
		initialize();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached again on every resume.
		Listener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Pending refresh messages are dropped so nitifyData does not run after finish.
			handler.removeCallbacksAndMessages(null);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connect != null) {
			// Closes the member-list connection opened in loadData; connect stays null for single
			// contacts.
			connect.colse_GroupMemberList();
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		if (adapter != null) {
			adapter = null;
		}
	}

	/* 监听 */
	private void Listener() {
		group_member_close.setOnClickListener(GroupMemberActivity.this);
		group_member_back.setOnClickListener(GroupMemberActivity.this);
		group_member_nomsg.setOnClickListener(GroupMemberActivity.this);
		my_msg_lv.setOnItemClickListener(onItemClickListener);
	}

	private void initialize() {
		list = new ArrayList<ChatLists>();
		/* 获取传值及装载 */
		Intent intent = getIntent();
		putExtra = (ChatPutExtra) intent
				.getSerializableExtra("putExtra");
		String groupClassName = intent.getStringExtra("groupClassName");
		// The intent must carry putExtra, otherwise this call throws.
		type = putExtra.getType();
		groupId = putExtra.getId();
		String groupIcon = putExtra.getIcon();
		groupName = intent.getStringExtra("groupName");
		cName = intent.getStringExtra("cName");
		// The header is filled only for group types.
		if (type == 2 || type == 1) {
			if (groupClassName != null) {
				group_member_classname.setText(groupClassName);
				if (groupName != null) {
					// For "Rose(Oak)" the first split gives "Rose" and "Oak)", and the second
					// split cuts "Oak" out, so the name shows Rose and the kindergarten shows Oak.
					if(groupName.contains("(")) {
						String[] name = groupName.split("\\(");
						String[] kindergarten = name[1].split("\\)");
						group_member_name.setText(name[0]);
						group_member_kindergarten.setText(kindergarten[0]);
					}else{
						group_member_name.setText(groupName);
					}
				}
			} else {
				// Without a class name, cName is shown as the name and groupName as the
				// kindergarten.
				if (groupName != null) {
					group_member_name.setText(cName);
					group_member_kindergarten.setText(groupName);
				}
			}
			if (groupIcon != null) {
				ImageLoader.getInstance().displayImage(groupIcon,
						group_member_icon);
			}
		}
		// DAO that loadData uses to read the cached mute flag.
		groupList = SqltUtils.getIntancet().initGroupList(
				getApplicationContext());
	}

	/* 刷新数据 */
	private synchronized void nitifyData() throws Exception {
		// While the list is empty the progress bar stays visible. The adapter is created on the
		// first non-empty list and reused after that.
		if (list != null && list.size() != 0) {
			group_member_progress.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.switchData(list);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new GroupMemberAdapter(this);
				adapter.switchData(list);
				my_msg_lv.setAdapter(adapter);
			}
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/* 数据加载 */
	private void loadData() {
		// The cached members are kept and shown until onMemberList replaces them with the
		// server's list.
		ArrayList<SocketAccept.AddS> select = groupList.select_ignore(groupId);
		// A single contact becomes one row built from the extra, with groupId used both as the row
		// id and as the author id.
		if (type == 3 || type == 4 || type == 0) {
			list.add(new ChatLists(null, String.valueOf(groupId), type,
					putExtra.getLocality(), String.valueOf(groupId),
					putExtra.getName(), putExtra.getIcon(), putExtra
							.getPhone()));
		} else {
			connect = new Connect();
			// The request is asynchronous and its answer arrives in onMemberList.
			connect.GroupMemberList(this).request_member(this, groupId);
			ArrayList<ChatLists> group_list = SqltUtils.getIntancet()
					.initGroupMemberList(getApplicationContext())
					.selects(groupId);
			if (group_list != null && group_list.size() != 0) {
				list.addAll(group_list);
			}
		}
		// Shows the cached or single row at once, without waiting for the server.
		handler.sendEmptyMessage(0);
		if (type == 3 || type == 4 || type == 0) {
			member_nomsg_rl.setVisibility(View.GONE);
		} else {
			if (type == 1 || type == 2) {
				member_nomsg_rl.setVisibility(View.VISIBLE);
				// The mute flag comes from the first cached record; with no record, the 0 icon is
				// shown.
				if (select.size() != 0) {
					ignore = select.get(0).getIgnore();
					if (ignore == 0) {	
						group_member_nomsg.setImageResource(R.drawable.group_member_nomsg);
					} else {
						group_member_nomsg.setImageResource(R.drawable.group_member_msg);
					}
				} else {
					group_member_nomsg.setImageResource(R.drawable.group_member_nomsg);
				}
			}
		}
	}

	/* 初始化View */
	private void initView() {
		member_nomsg_rl = (RelativeLayout) findViewById(R.id.member_nomsg_rl);
		group_member_progress = (ProgressBar) findViewById(R.id.group_member_progress);
		group_member_close = (TextView) findViewById(R.id.group_member_close);
		group_member_nomsg = (ImageView) findViewById(R.id.group_member_nomsg);
		group_member_back = (ImageView) findViewById(R.id.group_member_back);
		group_member_classname = (TextView) findViewById(R.id.group_member_classname);
		my_msg_lv = (MyListView) findViewById(R.id.my_msg_lv);
		group_member_icon = (CircleImageView) findViewById(R.id.group_member_icon);
		group_member_name = (TextView) findViewById(R.id.group_member_name);
		group_member_kindergarten = (TextView) findViewById(R.id.group_member_kindergarten);
	}

	/* 成员数据清除 */
	private void clearChatList() {
		// Empties both the in-memory list and the stored member rows of this group before the
		// server's members are added again.
		if (list != null) {
			list.clear();
		}
		SqltUtils.getIntancet()
				.initGroupMemberList(getApplicationContext())
				.delete_group_member(groupId);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(GroupMemberActivity.this,
					UserDataActivity.class);
			// For a single contact the original extra is forwarded unchanged.
			if (type == 3 || type == 4 || type == 0) {
				intent.putExtra("putExtra", putExtra);
			} else {
				ChatPutExtra putExtra = new ChatPutExtra();
				putExtra.setIgnore(list.get(position).getIgnore());
				// Member type 1 maps to profile type 3, 2 maps to 4 and 0 stays 0; any other
				// member type leaves the type unset.
				if (list.get(position).getType() == 1) {
					putExtra.setType(3);
				} else if (list.get(position).getType() == 2) {
					putExtra.setType(4);
				} else if (list.get(position).getType() == 0){
					putExtra.setType(0);
				}
				putExtra.setClassName(list.get(position).getClassName());
				// The author id must be a numeric string, otherwise parseLong throws.
				putExtra.setId(Long.parseLong(list.get(position).getAuthorId()));
				putExtra.setIcon(list.get(position).getAuthorIcon());
				putExtra.setLocality(list.get(position).getLocality());
				putExtra.setName(list.get(position).getAuthorNick());
				putExtra.setPhone(list.get(position).getMobile());
				intent.putExtra("putExtra", putExtra);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.play_fade,R.anim.play_hold);
		}
	};

	@Override
	public void onMemberList(final String memberJson) {
		// Parsing, picture downloads and database writes run on the ThreadHelper worker; only the
		// handler message returns to the main thread.
		ThreadHelper.getInstance().addThread(new Runnable() {
			
			@Override
			public void run() {
				// onDestroy may null the field meanwhile; the rows are still stored then.
				final List<ChatLists> list = GroupMemberActivity.this.list;
				SocketAccept analysis = GsonUtils.getInstance()
						.analysis(memberJson, SocketAccept.class);
				// On failure the refresh is still posted, so the cached rows stay on screen.
				if (analysis.isSuccess()) {
					// Clearing first means a repeated reply replaces the stored members instead of
					// adding them twice.
					clearChatList();
					for (int i = 0; i < analysis.getMembers().size(); i++) {
						ChatLists lists = new ChatLists();
						if (analysis.getMembers().get(i).getPicturePath() != null) {
							lists.setAuthorIcon(analysis.getMembers().get(i).getPicturePath());
							// The picture is saved under the uid followed by "member", and the
							// returned local path is kept as the row's locality.
							String localPicturePath = HttpUtils.PictureDownload(analysis.getMembers().get(i).getPicturePath(), 
									analysis.getMembers().get(i).getUid()+"member");
							lists.setLocality(localPicturePath);
						}
						lists.setAuthorId(analysis.getMembers().get(i).getUid());
						lists.setAuthorNick(analysis.getMembers().get(i).getNick());
						lists.setGroupId(analysis.getSessionId());
						lists.setMobile(analysis.getMembers().get(i).getMobile());
						lists.setSign(analysis.getMembers().get(i).getSign());
						lists.setType(analysis.getMembers().get(i).getType());
						SqltUtils.getIntancet().initGroupMemberList(getApplicationContext()).Add(lists);
						if (list != null) {
							list.add(lists);
						}
					}
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_member_back:/* 返回 */
			handler.removeCallbacksAndMessages(null);
			finish();
			break;
		case R.id.group_member_nomsg:
			// The icon flips at once, before the server answers; onSuccess and onFailed then set
			// the value they report.
			if (ignore == 0) {
				ignore = 1;
				group_member_nomsg.setImageResource(R.drawable.group_member_msg);
				Connect.request_ignore(this, groupId, 1);
			} else {
				ignore = 0;
				group_member_nomsg.setImageResource(R.drawable.group_member_nomsg);
				Connect.request_ignore(this, groupId, 0);
			}
			break;
		case R.id.group_member_close:/* 清空 */
			try {
				window = PopupUtils.getInstance();
				window.load(this, mScreenWidth, mScreenHeight);
				// The listener is registered before show so that both answers restore the dimmed
				// window.
				window.setTrialCloseListener(new PopupUtils.onPopColseListener() {

					@Override
					public void onNoColse() {
						layoutParams.alpha = 1;
						getWindow().setAttributes(layoutParams);
					}

					@Override
					public void onColse() {
						layoutParams.alpha = 1;
						getWindow().setAttributes(layoutParams);
						boolean delete_id;
						// Single types clear the single-chat messages; groups clear the group
						// chat.
						if(type==3||type==4||type==0){
							delete_id = SingleChat.delete_msg(groupId);
						}else{
							delete_id = GroupChat.delete_id(groupId);
						}
						if (delete_id) {
							// Runs only after the stored messages were deleted.
							RecentlyMsg.colse_context(groupId);
							// The open conversation is emptied too, once it shows rows (adapter set).
							if (ChatActivity.adapter != null) {
								ChatActivity.select.clear();
								ChatActivity.adapter.notifyDataSetChanged();
							}
							Toast.makeText(GroupMemberActivity.this, "已清空聊天记录", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GroupMemberActivity.this, "未清空聊天记录，稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Dims the activity behind the popup.
				layoutParams.alpha = 0.5f;
				getWindow().setAttributes(layoutParams);
				window.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(final long groupId,final int ignore) {
		// Called on the chat worker: the view changes on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		// Results for another group id are ignored.
		if(GroupMemberActivity.this.groupId == groupId ){
			GroupMemberActivity.this.ignore = ignore;
			if (ignore == 0) {	
				group_member_nomsg.setImageResource(R.drawable.group_member_nomsg);
			} else {
				group_member_nomsg.setImageResource(R.drawable.group_member_msg);
			}
		}
			}
		});
	}

	@Override
	public void onFailed(long groupId,int ignore) {
		// Same id check as onSuccess; this method updates the view on whatever thread calls it.
		if(this.groupId == groupId ){
			this.ignore = ignore;
			if (ignore == 0) {
				group_member_nomsg.setImageResource(R.drawable.group_member_nomsg);
			} else {
				group_member_nomsg.setImageResource(R.drawable.group_member_msg);
			}
		}
	}

}

/*
 * Shows group members in a grid and opens UserDataActivity for the tapped one. With type 2 in the
 * intent it requests the member list for groupId through Connect, meanwhile filling the grid from
 * the cached "compile_data" JSON or, with no cache, from the GroupMemberList store; otherwise it
 * shows the single ChatLists passed as "str". The server reply comes back through onMemberList,
 * which rebuilds list and saves each member to the store. Every path ends by posting
 * COMPILE_SWITE_DATA to handler, which hides the progress bar and binds or refreshes
 * CompileAdapter.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.CompileAdapter;
import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.connector.GroupMember;
import com.misanix.teacher.dao.GroupMemberList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.modeldata.MessageDataPackaging;
import com.misanix.teacher.net.Connect;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群 成 员
 */
@SuppressLint("HandlerLeak") public class CompileActivity extends BaseActivity implements View.OnClickListener,GroupMember{
	/********************* 组件 **********************/
	private ImageView compile_back;//回退
	private GridView compile_gv;//九宫格
	private CompileAdapter adapter;//适配器
	private ProgressBar loading_process_dialog_progressBar;
	/********************** 标记 **********************/
	public static final int COMPILE_SWITE_DATA = 0;//成员数据
	/********************** 数据 **********************/
	private List<ChatLists> list;//集合
	private GroupMemberList instance;
	/**
	 * Single member passed in the intent when the activity is not showing a whole group.
	 */
	private ChatLists chatLists;
	//群号
	private long SessionId;
	
	/**
	 * Only set on the group path; it stays null otherwise, which onDestroy checks before
	 * unregistering.
	 */
	private Connect connect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compile);
		// The store is obtained before initialize so that initData and onMemberList can write to
		// it and read from it.
		instance = SqltUtils.getIntancet().initGroupMemberList(getApplicationContext());
		initview();
		initialize();
	}
	
	private void initialize() {
		list = new ArrayList<>();
		//type为2时加载群成员,否则显示传入的单个成员
		Intent intent = getIntent();
		// Defaults are type 1 (single member) and groupId 0 when the extras are missing.
		int type = intent.getIntExtra("type", 1);
		SessionId = intent.getLongExtra("groupId", 0);
		list.clear();
		if(type==2){
			initData();
		}else{
			// Only index 1 carries a member in "str"; any other value leaves list empty, so the
			// handler never binds an adapter.
			int index = intent.getIntExtra("index", -1);
			if(index==1){
				chatLists    = (ChatLists) intent.getSerializableExtra("str");
				strData();
			}
		}
		
	}
	//数据
	private void strData() {
		if(list!=null){
			list.clear();
		}
		list.add(chatLists);
		handler.sendEmptyMessage(COMPILE_SWITE_DATA);
	}
	//群成员数据
	private void initData() {
		/****************** 初始化连接 ********************/
		connect = Connect.getInstance(this);
		/****************** 实现接口 *********************/
		connect.GroupMemberList(this);
		/****************** 请求数据 *********************/
		connect.request_member(this,SessionId);
		//取值
		String str = (String) SPUtils.get(this, "compile_data", "");
		//缓存显示
		if(str!=""){
			if(list!=null){
				list.clear();
			}
			// The cached reply is parsed like a live one; each member becomes a ChatLists whose
			// local picture key is the uid plus "member", so uid 42 gives "42member".
			SocketAccept analysis = GsonUtils.getInstance().analysis(str, SocketAccept.class);
			if(analysis.isSuccess()){
				for (int i = 0; i < analysis.getMembers().size(); i++) {
					ChatLists chatLists=new ChatLists();
					if(analysis.getMembers().get(i).getPicturePath()!=null){
						chatLists.setAuthorIcon(analysis.getMembers().get(i).getPicturePath());
						String pictureDownload = HttpUtils.PictureDownload(analysis.getMembers().get(i).getPicturePath(),analysis.getMembers().get(i).getUid()+"member");
						chatLists.setLocality(pictureDownload);
					}
					chatLists.setAuthorId(analysis.getMembers().get(i).getUid());
					chatLists.setAuthorNick(analysis.getMembers().get(i).getNick());
					chatLists.setGroupId(analysis.getSessionId());
					chatLists.setMobile(analysis.getMembers().get(i).getMobile());
					chatLists.setSign(analysis.getMembers().get(i).getSign());
					chatLists.setType(analysis.getMembers().get(i).getType());
					list.add(chatLists);
					// Each member is also written to the store, which the no-cache branch reads
					// back later with selects(SessionId).
					instance.Add(chatLists);
				}
				handler.sendEmptyMessage(COMPILE_SWITE_DATA);
			}
		}else{
			if(list!=null){
				list.clear();
			}
			list=instance.selects(SessionId);
			handler.sendEmptyMessage(COMPILE_SWITE_DATA);
		}
	}
	
	private void initview() {
		loading_process_dialog_progressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
		compile_gv = (GridView) findViewById(R.id.compile_gv);
		compile_back = (ImageView) findViewById(R.id.compile_back);
	}
	private void Listener() {
		compile_back.setOnClickListener(this);
		compile_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(CompileActivity.this, UserDataActivity.class);
				// UserDataActivity reads the person from the "putExtra" ChatPutExtra.
				ArrayList<ChatLists> member = new ArrayList<>();
				// Only the tapped member is wrapped in a one-element list for
				// MessageDataPackaging.chatData.
				member.add(list.get(position));
				intent.putExtra("putExtra", new MessageDataPackaging().chatData(member));
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		Listener();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Dropping queued messages keeps handleMessage from running against the list that is
		// cleared below.
		handler.removeCallbacksAndMessages(null);
		if(connect!=null){
			// Unregisters the member-list callback so that replies arriving after destroy are not
			// delivered to this activity.
			connect.colse_GroupMemberList();
		}
		if(list!=null){
			list.clear();
			list=null;
		}
		if(adapter!=null)
			adapter=null;
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK==keyCode){
			handler.removeCallbacksAndMessages(null);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.compile_back://回退键
			handler.removeCallbacksAndMessages(null);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMemberList(String date) {
		if(list!=null){
			list.clear();
		}
		SocketAccept analysis = GsonUtils.getInstance().analysis(date, SocketAccept.class);
		// On failure list has already been cleared and the message is still posted; with an empty
		// list the handler changes nothing, so the progress bar stays visible.
		if(analysis.isSuccess()){
			for (int i = 0; i < analysis.getMembers().size(); i++) {
				ChatLists chatLists=new ChatLists();
				if(analysis.getMembers().get(i).getPicturePath()!=null){
					chatLists.setAuthorIcon(analysis.getMembers().get(i).getPicturePath());
					String pictureDownload = HttpUtils.PictureDownload(analysis.getMembers().get(i).getPicturePath(),analysis.getMembers().get(i).getUid()+"member");
					chatLists.setLocality(pictureDownload);
				}
				chatLists.setAuthorId(analysis.getMembers().get(i).getUid());
				chatLists.setAuthorNick(analysis.getMembers().get(i).getNick());
				chatLists.setGroupId(analysis.getSessionId());
				chatLists.setMobile(analysis.getMembers().get(i).getMobile());
				chatLists.setSign(analysis.getMembers().get(i).getSign());
				chatLists.setType(analysis.getMembers().get(i).getType());
				list.add(chatLists);
				instance.Add(chatLists);
			}
			handler.sendEmptyMessage(COMPILE_SWITE_DATA);
		}else{
			handler.sendEmptyMessage(COMPILE_SWITE_DATA);
		}
	}

	/**
	 * The other GroupMember callbacks do nothing in this activity.
	 */
	@Override
	public void onSuccess(long gid, int ignore) {
		
	}

	@Override
	public void onFailed(long gid, int ignore) {
		
	}
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so its
	 * messages are handled on the main looper, where the grid may be updated.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPILE_SWITE_DATA:
				if(list.size()!=0&&list!=null){
					// The progress bar is hidden only once there is at least one member to show.
					loading_process_dialog_progressBar.setVisibility(View.GONE);
					// The adapter is created on the first non-empty update and afterwards only
					// notified, since it keeps the list it was given.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CompileAdapter(CompileActivity.this, list);
						compile_gv.setAdapter(adapter);
					}
				}
				break;
			default:
				break;
			}
		};
	};
}

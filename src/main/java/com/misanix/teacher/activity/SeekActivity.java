/*
 * Searches the local group and member tables on every edit of the search box, shows the matches in
 * two lists, and opens a chat or a profile for the tapped row. seek fills group_select from
 * GroupList and sing_select from GroupMemberList, and moves groups of type 3 or 4 into the member
 * results. isShow then sets which section and the hint are visible, and setData passes both lists
 * and the search text to their adapters. initialize must have created the lists and tables before
 * onStart or any search runs.
 */
package com.misanix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.GroupSeekAdapter;
import com.misanix.teacher.adapter.SeekAdapter;
import com.misanix.teacher.bean.ChatLists;
import com.misanix.teacher.bean.ChatPutExtra;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.dao.GroupList;
import com.misanix.teacher.dao.GroupMemberList;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.view.MyListView;

import java.util.ArrayList;

public class SeekActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "SeekActivity";
	private GroupList groupList;
	private GroupMemberList memberList;
	private TextView seek_ti;
	private ImageView seek_back;
	private MyListView group_lv, sing_lv;
	private LinearLayout group_ll, sing_ll;
	/**
	 * Results backing the two adapters; each non-empty search clears and refills both, and the
	 * click listeners read them by row position.
	 */
	private ArrayList<SocketAccept.AddS> group_select;
	private ArrayList<ChatLists> sing_select;
	private SeekAdapter adapter;
	private GroupSeekAdapter groupSeekAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_seek);
		initview();
		initialize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isShow();
	}

	/**
	 * Each section is visible only when its list has entries, and the hint only when both are
	 * empty; at start both lists are empty, so only the hint shows.
	 */
	private void isShow() {
		if (group_select.size() != 0) {
			group_ll.setVisibility(View.VISIBLE);
		} else {
			group_ll.setVisibility(View.GONE);
		}
		if (sing_select.size() != 0) {
			sing_ll.setVisibility(View.VISIBLE);
		} else {
			sing_ll.setVisibility(View.GONE);
		}
		if (group_select.size() == 0 && sing_select.size() == 0) {
			seek_ti.setVisibility(View.VISIBLE);
		} else {
			seek_ti.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops each later member whose authorId repeats an earlier one, so ids a, b, a become a, b,
	 * then passes the list and the search text to the adapter, creating it on first use. An empty
	 * list leaves its adapter untouched, since isShow has already hidden that section.
	 */
	private void setData(String str) throws Exception {
		if (sing_select.size() != 0) {
			for (int i = 0; i < sing_select.size(); i++) {
				for (int j = sing_select.size() - 1; j > i; j--) {
					if (sing_select.get(i).getAuthorId()
							.equals(sing_select.get(j).getAuthorId())) {
						sing_select.remove(j);
					}
				}
			}
			if (adapter != null) {
				adapter.setLike(str);
				adapter.switchData(sing_select);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new SeekAdapter(this);
				adapter.setLike(str);
				adapter.switchData(sing_select);
				sing_lv.setAdapter(adapter);
			}
		}
		if (group_select.size() != 0) {
			if (groupSeekAdapter != null) {
				groupSeekAdapter.setLike(str);
				groupSeekAdapter.switchData(group_select);
				groupSeekAdapter.notifyDataSetChanged();
			} else {
				groupSeekAdapter = new GroupSeekAdapter(this);
				groupSeekAdapter.setLike(str);
				groupSeekAdapter.switchData(group_select);
				group_lv.setAdapter(groupSeekAdapter);
			}
		}
	}

	public void seek(String str) {
		// An empty query shows only the hint and leaves the previous results in the lists.
		if (str.length() == 0 || "".equals(str)) {
			seek_ti.setVisibility(View.VISIBLE);
			sing_ll.setVisibility(View.GONE);
			group_ll.setVisibility(View.GONE);
		} else {
			if (sing_select != null)
				sing_select.clear();
			if (group_select != null)
				group_select.clear();
			// Both tables are queried with the same text, and the results are appended to the
			// lists just cleared.
			sing_select.addAll(memberList.select(str));
			group_select.addAll(groupList.select_like(str));
			for (int j = 0; j < group_select.size(); j++) {

				// Groups of type 3 or 4 are copied into ChatLists entries, with the group id as
				// authorId, and moved from the group results to the member results.
				if (group_select.get(j).getType() == 3
						|| group_select.get(j).getType() == 4) {
					ChatLists entity = new ChatLists();
					entity.setIgnore(group_select.get(j).getIgnore());
					entity.setType(group_select.get(j).getType());
					entity.setAuthorId(String.valueOf(group_select.get(j)
							.getId()));
					entity.setLocality(group_select.get(j).getPhoto_locality());
					entity.setAuthorIcon(group_select.get(j).getPhoto());
					entity.setAuthorNick(group_select.get(j).getName());
					entity.setClassName(group_select.get(j).getGname());
					entity.setMobile(group_select.get(j).getPhone());
					sing_select.add(entity);
					group_select.remove(j);
					// the next entry has moved into this slot
					j--;
				}
			}

			isShow();
			try {
				setData(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		listener();
		super.onResume();
	}

	private void listener() {
		group_lv.setOnItemClickListener(group_lv_listener);
		sing_lv.setOnItemClickListener(sing_lv_listener);
		seek_back.setOnClickListener(this);
	}

	private AdapterView.OnItemClickListener group_lv_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChatPutExtra extra = new ChatPutExtra();
			// Group rows map directly to group_select by position and open ChatActivity with the
			// group's fields.
			extra.setIgnore(group_select.get(position).getIgnore());
			extra.setType(group_select.get(position).getType());
			extra.setClassName(group_select.get(position).getGname());
			extra.setId(group_select.get(position).getId());
			extra.setIcon(group_select.get(position).getPhoto());
			extra.setLocality(group_select.get(position).getPhoto_locality());
			extra.setName(group_select.get(position).getName());
			extra.setPhone(group_select.get(position).getPhone());
			Intent intent = new Intent(SeekActivity.this, ChatActivity.class);
			intent.putExtra("putExtra", extra);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener sing_lv_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ChatPutExtra extra = new ChatPutExtra();
			extra.setIgnore(sing_select.get(position).getIgnore());
			// Member types 1 and 2 become 3 and 4 in the extra; 0 and any other type pass through
			// unchanged.
			if (sing_select.get(position).getType() == 1) {
				extra.setType(3);
			} else if (sing_select.get(position).getType() == 2) {
				extra.setType(4);
			} else if (sing_select.get(position).getType() == 0) {
				extra.setType(0);
			} else {
				extra.setType(sing_select.get(position).getType());
			}
			extra.setClassName(sing_select.get(position).getClassName());
			// authorId is parsed as a long, so it must hold digits only.
			extra.setId(Long.parseLong(sing_select.get(position).getAuthorId()));
			extra.setIcon(sing_select.get(position).getAuthorIcon());
			extra.setLocality(sing_select.get(position).getLocality());
			extra.setName(sing_select.get(position).getAuthorNick());
			extra.setPhone(sing_select.get(position).getMobile());
			Intent intent = new Intent(SeekActivity.this,
					UserDataActivity.class);
			intent.putExtra("putExtra", extra);
			startActivity(intent);
		}
	};

	/**
	 * Creates both result lists and gets the group and member tables from SqltUtils with the
	 * application context.
	 */
	private void initialize() {
		group_select = new ArrayList<>();
		sing_select = new ArrayList<>();
		groupList = SqltUtils.getIntancet().initGroupList(
				getApplicationContext());
		memberList = SqltUtils.getIntancet().initGroupMemberList(
				getApplicationContext());
	}

	private void initview() {
		sing_ll = (LinearLayout) findViewById(R.id.sing_ll);
		group_ll = (LinearLayout) findViewById(R.id.group_ll);
		group_lv = (MyListView) findViewById(R.id.group_lv);
		seek_ti = (TextView) findViewById(R.id.seek_ti);
		sing_lv = (MyListView) findViewById(R.id.sing_lv);
		seek_back = (ImageView) findViewById(R.id.seek_back);
		// 搜索框：每次输入都重新搜索
		((EditText) findViewById(R.id.seek_name)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace is trimmed, so a box holding only spaces counts as empty and shows
				// only the hint.
				seek(s.toString().trim());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seek_back:
			finish();
			break;

		default:
			break;
		}
	}
}

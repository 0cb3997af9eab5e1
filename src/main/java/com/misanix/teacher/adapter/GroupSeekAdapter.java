/*
 * Shows search results as rows with a photo and a name, coloring green the part of each name that
 * matches the current search text. setLike stores the search text and switchData loads results.
 * Both must have been called before the list draws, since getCount reads the list and compile
 * reads the search text. compile runs once for each bound row and reuses two fields as scratch
 * space.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.SocketAccept;
import com.misanix.teacher.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class GroupSeekAdapter extends BaseAdapter {

	private Context context;
	private List<SocketAccept.AddS> list;
	private String like;
	private SpannableStringBuilder builder;
	/**
	 * Scratch list of indexOf results, one per character of like, cleared at the start of each
	 * compile call.
	 */
	private List<Integer> compile_list;

	public void setLike(String like) {
		this.like = like;
	}

	public void switchData(List<SocketAccept.AddS> list) {
		if (this.list != null) {
			this.list.clear();
			this.list.addAll(list);
		} else {
			this.list = new ArrayList<SocketAccept.AddS>();
			this.list.addAll(list);
		}
	}

	public GroupSeekAdapter(Context context) {
		this.context = context;
		compile_list = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.seek_lv_item, null);
			holder.seek_lv_iv = (CircleImageView) convertView
					.findViewById(R.id.seek_lv_iv);
			holder.seek_lv_tv = (TextView) convertView
					.findViewById(R.id.seek_lv_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is rebuilt through compile on every bind, so a changed like takes effect as
		// rows are redrawn.
		if (list.size() != 0 && position < list.size()) {
			ImageLoader.getInstance().displayImage(list.get(position).getPhoto(),
					holder.seek_lv_iv);
			holder.seek_lv_tv.setText(compile(list.get(position).getName()));
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView seek_lv_iv;
		TextView seek_lv_tv;
	}

	/**
	 * Highlights the span from where the first character of like occurs in name to one past where
	 * its last character occurs, or only the first when the last comes earlier. For example, like
	 * "ab" with name "xaby" gives indices 1 and 2, so [1,3) is colored. Nothing is highlighted only when the first character is absent. An empty
	 * like leaves compile_list empty, and get(0) throws.
	 */
	public SpannableStringBuilder compile(String name) {
		// A fresh builder is made on each call, so each returned text carries only its own span
		// even though the field is overwritten.
		builder = new SpannableStringBuilder(name);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
		compile_list.clear();
		for (int i = 0; i < like.length(); i++) {
			// indexOf gives the first occurrence, or -1 when the character is absent, so repeated
			// letters all map to one index. For example, like "aa" with name "xaya" gives 1 and 1.
			compile_list.add(name.indexOf(like.charAt(i)));
		}
		if (compile_list.get(0) >= 0) {
			if (compile_list.size() == 1) {
				// With a single search character, for example like "a" and name "xay", index 1
				// gives the span [1,2).
				builder.setSpan(greenSpan, compile_list.get(0),
						compile_list.get(0) + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (compile_list.size() > 1) {
				builder.setSpan(greenSpan, compile_list.get(0),
						Math.max(compile_list.get(0), compile_list.get(compile_list.size() - 1)) + 1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return builder;
	}
}

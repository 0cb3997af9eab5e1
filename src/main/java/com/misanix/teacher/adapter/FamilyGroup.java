/*
 * Binds the chat-group list, where each row shows an avatar, the author nickname, the latest
 * message text, a time label from TimeUtils.compare and an unread-count badge. Rows reuse a
 * ViewHolder stored as the view tag. For each row the avatar comes from one of three sources,
 * tried in order.
 */
package com.misanix.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.utils.TimeUtils;
import com.misanix.teacher.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FamilyGroup extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so the caller's edits to this list are what the adapter
     * reads.
     */
    private List<ShowData> list;

    public FamilyGroup(Context context, List<ShowData> list) {
        this.context = context;
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate family_group_item and cache all five child views, and recycled rows
        // read the same holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_group_item, null);
            holder.family_group_item_header = (CircleImageView) convertView.findViewById(R.id.family_group_item_header);
            holder.family_group_item_msg = (TextView) convertView.findViewById(R.id.family_group_item_msg);
            holder.family_group_item_name = (TextView) convertView.findViewById(R.id.family_group_item_name);
            holder.family_group_item_time = (TextView) convertView.findViewById(R.id.family_group_item_time);
            holder.family_group_unread_msg = (TextView) convertView.findViewById(R.id.family_group_unread_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null or empty list, or a position past its end, returns the row untouched.
        if (list != null && list.size() != 0 && position < list.size()) {
            if (list.get(position).getLocality() != null && !"加载失败".equals(list.get(position).getLocality())) {
                ImageLoader.getInstance().displayImage("file:///" + list.get(position).getLocality(), holder.family_group_item_header);
            } else {
                // Without a usable local file the remote authorIcon URL is used, and with neither
                // the default_face drawable is shown, so every branch sets this row's avatar.
                if (list.get(position).getAuthorIcon() != null) {
                    ImageLoader.getInstance().displayImage(list.get(position).getAuthorIcon(), holder.family_group_item_header);
                } else {
                    holder.family_group_item_header.setImageResource(R.drawable.default_face);
                }
            }
            holder.family_group_item_name.setText(list.get(position).getAuthorNick());
            holder.family_group_item_msg.setText(list.get(position).getWord());
            // The timestamp is passed as-is to TimeUtils.compare, and its result is shown as the
            // time label.
            holder.family_group_item_time.setText(TimeUtils.compare(list.get(position).getTimestamp()));
            // A count of 0 hides the badge. Above 99 shows "99+", and any other nonzero count
            // shows its number. Every branch sets visibility, so recycled rows are reset.
            if (list.get(position).getNumber() != 0) {
                if (list.get(position).getNumber() > 99) {
                    holder.family_group_unread_msg.setVisibility(View.VISIBLE);
                    holder.family_group_unread_msg.setText("99+");
                } else {
                    holder.family_group_unread_msg.setVisibility(View.VISIBLE);
                    holder.family_group_unread_msg.setText(String.valueOf(list.get(position).getNumber()));
                }
            } else {
                holder.family_group_unread_msg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        CircleImageView family_group_item_header;
        TextView family_group_item_name;
        TextView family_group_item_msg;
        TextView family_group_item_time;
        TextView family_group_unread_msg;
    }
}

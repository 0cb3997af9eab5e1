/*
 * Builds a ViewPager of emoji pages, four icons per page, from the EmotionUtils icon and name
 * arrays, and sends the tapped emoji's name through the hosting ChatActivity. onCreateView runs
 * initdata first, which inflates every page into list and wires its click listeners, then
 * initview, which binds list to the pager. The page-change listener stores the current page in
 * index. The full-page listener combines index with the tapped image slot to choose a name. The
 * host must be a ChatActivity, because initdata casts getActivity() to it.
 */
package com.misanix.teacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misanix.teacher.R;
import com.misanix.teacher.activity.ChatActivity;
import com.misanix.teacher.utils.EmotionUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class EmojiFragment extends Fragment {
	private View view;
	private ViewPager face_viewpager;
	private List<View> list;
	/**
	 * Running index into EmotionUtils.icon while pages are built. After initdata it equals the
	 * number of icons placed, which is m*4 + n.
	 */
	private int position;
	/**
	 * Currently selected pager page, updated by onPageSelected. It starts at 0 to match the
	 * pager's first page.
	 */
	private int index = 0;
	/**
	 * Name of the last tapped emoji, set just before Send reads it.
	 */
	private String name;
	private ChatActivity activity;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not resolved against container.
		view = inflater.inflate(R.layout.fragment_emoji, null);
		initdata();
		initview();
		return view;
	}

	/**
	 *对ViewPager 进行初始化数据
	 */
	private void initdata() {
		activity = (ChatActivity) getActivity();
		list = new ArrayList<>();
		// m is the number of full four-icon pages and n the number of icons left for one last
		// partial page; for example, 19 icons give m = 4 and n = 3.
		int m = EmotionUtils.icon.length / 4;
		int n = EmotionUtils.icon.length % 4;
		position = 0;

		// 整页的表情：按当前页码和点击的位置取表情名
		class clickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// The name index is page times four plus slot: on page 2 the third slot gives
				// names[10]. Only pages 0 to 3 are matched, so a tap on any later full page sets
				// no name and sends nothing.
				switch (v.getId()) {
				case R.id.view_iv1:
					if (index == 0) {
						name = EmotionUtils.names[0];
						Send();
					} else if (index == 1) {
						name = EmotionUtils.names[4];
						Send();
					} else if (index == 2) {
						name = EmotionUtils.names[8];
						Send();
					} else if (index == 3) {
						name = EmotionUtils.names[12];
						Send();
					}
					break;
				case R.id.view_iv2:
					if (index == 0) {
						name = EmotionUtils.names[1];
						Send();
					} else if (index == 1) {
						name = EmotionUtils.names[5];
						Send();
					} else if (index == 2) {
						name = EmotionUtils.names[9];
						Send();
					} else if (index == 3) {
						name = EmotionUtils.names[13];
						Send();
					}
					break;
				case R.id.view_iv3:
					if (index == 0) {
						name = EmotionUtils.names[2];
						Send();
					} else if (index == 1) {
						name = EmotionUtils.names[6];
						Send();
					} else if (index == 2) {
						name = EmotionUtils.names[10];
						Send();
					} else if (index == 3) {
						name = EmotionUtils.names[14];
						Send();
					}
					break;
				case R.id.view_iv4:
					if (index == 0) {
						name = EmotionUtils.names[3];
						Send();
					} else if (index == 1) {
						name = EmotionUtils.names[7];
						Send();
					} else if (index == 2) {
						name = EmotionUtils.names[11];
						Send();
					} else if (index == 3) {
						name = EmotionUtils.names[15];
						Send();
					}
					break;
				}
			}
		}

		// Each full page takes four consecutive icons, so page i shows icons 4i to 4i+3, in the
		// same order the listener reads names.
		for (int i = 0; i < m; i++) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_iv, null);
			ImageView v1 = (ImageView) v.findViewById(R.id.view_iv1);
			ImageView v2 = (ImageView) v.findViewById(R.id.view_iv2);
			ImageView v3 = (ImageView) v.findViewById(R.id.view_iv3);
			ImageView v4 = (ImageView) v.findViewById(R.id.view_iv4);
			v1.setImageResource(EmotionUtils.icon[position++]);
			v2.setImageResource(EmotionUtils.icon[position++]);
			v3.setImageResource(EmotionUtils.icon[position++]);
			v4.setImageResource(EmotionUtils.icon[position++]);
			v1.setOnClickListener(new clickListener());
			v2.setOnClickListener(new clickListener());
			v3.setOnClickListener(new clickListener());
			v4.setOnClickListener(new clickListener());
			list.add(v);
		}
		// The partial page's listeners use fixed names from index 16 upward instead of index.
		// These match the icons shown only when there are exactly four full pages (m = 4). When n
		// is 0, no extra page is added.
		if (n == 1) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_iv, null);
			ImageView v1 = (ImageView) v.findViewById(R.id.view_iv1);
			v1.setImageResource(EmotionUtils.icon[position++]);
			v1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					name = EmotionUtils.names[16];
					Send();
				}
			});
			list.add(v);
		} else if (n == 2) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_iv, null);
			ImageView v1 = (ImageView) v.findViewById(R.id.view_iv1);
			ImageView v2 = (ImageView) v.findViewById(R.id.view_iv2);
			v1.setImageResource(EmotionUtils.icon[position++]);
			v2.setImageResource(EmotionUtils.icon[position++]);
			v1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					name = EmotionUtils.names[16];
					Send();
				}
			});
			v2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					name = EmotionUtils.names[17];
					Send();
				}
			});
			list.add(v);
		} else if (n == 3) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_iv, null);
			ImageView v1 = (ImageView) v.findViewById(R.id.view_iv1);
			ImageView v2 = (ImageView) v.findViewById(R.id.view_iv2);
			ImageView v3 = (ImageView) v.findViewById(R.id.view_iv3);
			v1.setImageResource(EmotionUtils.icon[position++]);
			v2.setImageResource(EmotionUtils.icon[position++]);
			v3.setImageResource(EmotionUtils.icon[position++]);
			v1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					name = EmotionUtils.names[16];
					Send();
				}
			});
			v2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					name = EmotionUtils.names[17];
					Send();
				}
			});
			v3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					name = EmotionUtils.names[18];
					Send();
				}
			});
			list.add(v);
		}
	}

	/**
	 * Passes the stored name to ChatActivity.SendEmotion with null and 0 as the other arguments.
	 * It depends on activity having been set in initdata.
	 */
	private void Send() {
		activity.SendEmotion(name,null,0);
	}
	/**
	 * 绑定适配器
	 * 
	 */
	private void initview() {
		face_viewpager = (ViewPager) view.findViewById(R.id.face_viewpager);
		// The adapter hands back the prebuilt page views from list instead of inflating new ones,
		// which is why isViewFromObject can compare by identity.
		face_viewpager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view is removed from the container but kept in list, so instantiateItem can
				// add the same view again later.
				container.removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(list.get(position));
				return list.get(position);
			}
		});
		// Only onPageSelected does work here: it keeps index in step with the visible page for the
		// full-page listener.
		face_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				index = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
}

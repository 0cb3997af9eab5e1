/*
 * Binds a list of ShowData chat messages to list rows: rows whose send flag is "1" get the
 * right-hand layout and all others the left-hand one. Each bind picks text, picture, voice bar or
 * GIF emotion from whichever message fields are non-null, and wires clicks back to ChatActivity
 * for resending and enlarging pictures, or to MediaManager for voice playback. A voice row with no
 * usable local file is fetched synchronously through download, which builds a tokenised URL and
 * writes the local path back into the message. One playback animation is shared adapter-wide
 * through viewAnim, background and isLeft, so starting a voice first stops the previous one.
 * Finishing a right-side voice marks it read in memory and in the single- or group-chat table.
 */
package com.misanix.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.misanix.teacher.R;
import com.misanix.teacher.activity.ChatActivity;
import com.misanix.teacher.bean.ShowData;
import com.misanix.teacher.bean.VideoData;
import com.misanix.teacher.dao.GroupChat;
import com.misanix.teacher.dao.GroupMemberList;
import com.misanix.teacher.dao.SingleChat;
import com.misanix.teacher.dao.SqltUtils;
import com.misanix.teacher.fastdfs.ProtoCommon;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.EmotionUtils;
import com.misanix.teacher.utils.GsonUtils;
import com.misanix.teacher.utils.HttpUtils;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.TimeUtils;
import com.misanix.teacher.view.CircleImageView;
import com.welmenia.coder.MediaManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Chat list adapter: sent and received text, pictures, voice and emotions.
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class ChatAdapter extends BaseAdapter {
	// Host context; it must be a ChatActivity because the constructor casts it.
	private Context context;
	// Same object as context after the cast; receives resend, enlarge-picture and send callbacks
	// from row clicks.
	private ChatActivity activity;
	// The caller's list reference is kept, so binds read and also mutate its entries (voice path,
	// read flag).
	private List<ShowData> list;

	private final static String TAG = "ChatAdapter";

	// Opened only when chat_type is 1 and null otherwise; used to persist the voice read flag.
	private SingleChat chat;
	// Opened only when chat_type is 2; the read-marking code picks between this and chat with the
	// same test.
	private GroupChat groupChat;
	private GroupMemberList groupMemberList;

	// Avatar URL read from preferences under "PicturePath"; used for received rows only when
	// UserPicture holds the load-failure marker.
	private String clienticon;
	private String UserPicture;

	/** Minimum length voice bar */
	private int mMinItemWith;

	/** Length of the maximum length of voice bar */
	private int mMaxItemWith;

	/**
	 * Recorded animation
	 */
	private AnimationDrawable background;
	// Animation view of the row now playing; together with background it lets stopAnim reset
	// whichever row last started.
	private View viewAnim;

	// Parses the messages' time strings to measure the gap between neighbouring rows.
	private SimpleDateFormat dateFormat;
	/** Whether the playing voice animation is on the left side */
	private boolean isLeft;
	/** Types of single and group chat */
	private int chat_type;

	// Context must be a ChatActivity. The chat_type mapping has to happen before initialize,
	// because initialize opens a different table depending on it.
	public ChatAdapter(Context context, List<ShowData> list, int chat_type) {
		this.context = context;
		this.list = list;
		// The screen type (0/3/4 single, 1/2 group) becomes the wire type (1 single, 2 group).
		this.chat_type = (chat_type == 1 || chat_type == 2) ? 2 : 1;

		// Throws ClassCastException at construction if the adapter is created from any other
		// context.
		activity = (ChatActivity) context;

		// Runs after chat_type is normalised to 1 or 2, which decides which DAO it opens.
		initialize();
	}

	/**
	 * Initialize the data
	 */
	private void initialize() {

		// Only one of chat and groupChat is opened; the other stays null for the adapter's
		// lifetime.
		if (1 == chat_type) {
			chat = SqltUtils.getIntancet().initSingleChat(activity);
		} else {
			groupChat = SqltUtils.getIntancet().initGroupChat(activity);
		}

		// The member list is opened for both chat types.
		groupMemberList = SqltUtils.getIntancet().initGroupMemberList(activity);
		// Pattern for 14-character year-month-day-hour-minute-second strings; only the difference
		// between two parsed values is used.
		dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");

		// Both preference reads default to empty strings and are cast to String.
		clienticon = (String) SPUtils.get(context, "PicturePath", "");
		UserPicture = (String) SPUtils.get(context, "UserPicture", "");

		/**
		 * Calculate the minimum length, the maximum length of the voice bar
		 */
		WindowManager wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Filled by the display so the bar limits scale with screen width in pixels.
		DisplayMetrics outMetrics = new DisplayMetrics();

		wManager.getDefaultDisplay().getMetrics(outMetrics);

		// On a 1080-pixel-wide screen the maximum is 756 and the minimum 162; see the width
		// formula at each voice bar.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
	}

	// Left (received) row type; getItemViewType returns only this value or TYPE_2.
	private final int TYPE_1 = 1;
	// Right-hand row type, used when the message's send flag is exactly "1".
	private final int TYPE_2 = 2;

	@Override
	public int getCount() {
		// One row per message; no headers or footers are added.
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {

		// A null send flag does not throw here: "1".equals(null) is false, so the row is treated
		// as received.
		return "1".equals(list.get(position).getSend()) ? TYPE_2 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		// ListView indexes its recycle bins by view type, so returned types must be below this
		// count; types 1 and 2 fit, and 0 is never returned.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	// Inflates or recycles a row of the right type, then binds time header, avatar and one content
	// kind. Content is chosen by testing message fields in a fixed order.
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		// Computed once and used both to pick the holder and to choose the bind branch.
		int type = getItemViewType(position);
		// Fresh rows get a holder stored in the view's tag. Later recycled rows reuse it instead
		// of calling findViewById again.
		if (null == convertView) {
			switch (type) {
			case TYPE_1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chat_item_left, null);
				holder1 = new ViewHolder1();

				/** The left speech animation layer */
				holder1.recorder_left_anim = convertView
						.findViewById(R.id.recorder_left_anim);
				/** Emoji on the left */
				holder1.chat_left_gif = (ImageView) convertView
						.findViewById(R.id.chat_left_gif);

				/**
				 * Resend button (shown when a message failed to send)
				 */
				holder1.chat_left_anew = (ImageButton) convertView
						.findViewById(R.id.chat_left_anew);
				/** Left voice bar */
				holder1.recorder_left_length = (FrameLayout) convertView
						.findViewById(R.id.recorder_left_length);
				/** Time left. Seconds of voice */
				holder1.recorder_left_time = (TextView) convertView
						.findViewById(R.id.recorder_left_time);
				/** Receive TextView */
				holder1.accept_left_tv = (TextView) convertView
						.findViewById(R.id.accept_left_tv);

				// Date header shown above the row when it starts the list or follows a long gap.
				holder1.chat_left_time = (TextView) convertView
						.findViewById(R.id.chat_left_time);
				// Picture view for received images; clicking it enlarges the picture.
				holder1.chat_left_iv = (ImageView) convertView
						.findViewById(R.id.chat_left_iv);
				// Avatar view, filled from preferences rather than from the message.
				holder1.left_header = (CircleImageView) convertView
						.findViewById(R.id.left_header);

				// Stores the holder so the recycled branch can fetch it by casting the tag.
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chat_item_right, null);
				// Right-hand rows use ViewHolder2, which also has the unread dot and a nickname.
				holder2 = new ViewHolder2();
				/** Voice cartoon effect */
				holder2.recorder_right_anim = convertView
						.findViewById(R.id.recorder_right_anim);
				/**Have not read the voice tips */
				holder2.is_ring = (ImageView) convertView
						.findViewById(R.id.is_ring);
				/** Right voice bar */
				holder2.recorder_right_length = (FrameLayout) convertView
						.findViewById(R.id.recorder_right_length);
				/** Seconds of voice */
				holder2.recorder_right_time = (TextView) convertView
						.findViewById(R.id.recorder_right_time);
				/** Send TextView */
				holder2.accept_right_tv = (TextView) convertView
						.findViewById(R.id.accept_right_tv);

				holder2.chat_right_time = (TextView) convertView
						.findViewById(R.id.chat_right_time);

				holder2.chat_right_iv = (ImageView) convertView
						.findViewById(R.id.chat_right_iv);

				holder2.chat_right_gif = (ImageView) convertView
						.findViewById(R.id.chat_right_gif);

				holder2.chat_right_name = (TextView) convertView
						.findViewById(R.id.chat_right_name);

				holder2.right_header = (CircleImageView) convertView
						.findViewById(R.id.right_header);
				// Tagged the same way, so a recycled right-hand row yields a ViewHolder2.
				convertView.setTag(holder2);
				break;
			default:
				break;
			}

		} else {
			switch (type) {
			case TYPE_1:
				// The cast holds because ListView only hands back a convertView that was created
				// for the same view type.
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// An out-of-range position returns the view unbound rather than throwing on list.get.
		if (0 == list.size() || !(position < list.size())) {
			return convertView;
		}
		switch (type) {
		/** Receive */
		case TYPE_1:

			// Any exception while binding is printed and swallowed, leaving the row only partly
			// updated instead of breaking the list.
			try {
				// A Success value of 1 shows the resend button; any other value hides it.
				if (1 == list.get(position).Success()) {
					holder1.chat_left_anew.setVisibility(View.VISIBLE);
					// Enabled again on each bind: a resend that failed (or another row's) disabled it.
					holder1.chat_left_anew.setEnabled(true);

					// Resend
					holder1.chat_left_anew
							.setOnClickListener(new View.OnClickListener() {

								// Disables the button before sending so a second tap cannot resend
								// while this one runs. It then resends the first non-null field in
								// the order word, emotion, voice, picture.
								@Override
								public void onClick(View v) {
									/**
									 * Before sending, sends a button variable
									 * value to false
									 */
									v.setEnabled(false);

									/** Text sending failure and resume send */
									if (list.get(position).getWord() != null) {
										// Passes the existing message id, so the activity can
										// resend the entry already in the list; each of the four
										// resend calls ends with the same flag value 1.
										activity.PackaGingWord(list.get(position)
												.getWord(), list.get(position)
												.getmsgId(), 1);

									}
									/** Failed to send the expression again */
									else if (list.get(position).getEmotion() != null) {

										activity.SendEmotion(list.get(position)
												.getEmotion(), list.get(position)
												.getmsgId(), 1);
									}

									/** Resend voice failed */
									else if (list.get(position).getVoice() != null) {

										activity.packaGingVoice(list.get(position)
												.getmsgId(), list.get(position)
												.getVoiceDurationn(),
												list.get(position).getVoice(), 1);
									}
									/** Resend image failed */
									else if (list.get(position).getPicture() != null) {

										// The first argument is null here; only the stored picture
										// path and message id identify the image to resend.
										activity.SendPhoto(null,
												list.get(position).getPicture(),
												list.get(position).getmsgId(), 1);
									}
								}
							});

				} else {
					// Hidden so a recycled row from a failed message does not keep showing the
					// button.
					holder1.chat_left_anew.setVisibility(View.GONE);
				}
				// The first row always shows its date header.
				if (position == 0) {
					holder1.chat_left_time.setVisibility(TextView.VISIBLE);
					// The time string must be all digits for Long.parseLong. Otherwise the outer
					// catch ends the bind early and the rest of the row stays unbound.
					holder1.chat_left_time.setText(TimeUtils
							.getCurrentDate(Long.parseLong(list.get(position)
									.getTime())));
				} else {
					try {
						// The gap is the millisecond difference divided by 86,400,000 with integer
						// truncation. A gap of 61 days shows the header, while 60 days, or 60.9
						// truncated to 60, hides it.
						Date curDate = dateFormat.parse(list.get(position)
								.getTime());
						Date beforeDate = dateFormat.parse(list
								.get(position - 1).getTime());
						long days = (curDate.getTime() - beforeDate.getTime())
								/ (1000 * 60 * 60 * 24);
						if (days > 60) {
							holder1.chat_left_time
									.setVisibility(TextView.VISIBLE);
							holder1.chat_left_time.setText(TimeUtils
									.getCurrentDate(Long.parseLong(list.get(
											position).getTime())));
						} else {
							holder1.chat_left_time.setVisibility(TextView.GONE);
						}
					} catch (ParseException e) {
						// On a parse failure the header keeps whatever visibility the recycled row
						// last had.
						e.printStackTrace();
					}
				}
				/** Receive avatar */
				if (UserPicture != null) {
					// The left avatar falls back to the clienticon URL only when the local path
					// equals the load-failure marker.
					if (!"加载失败".equals(UserPicture)) {
						ImageLoader.getInstance().displayImage(
								"file:///" + UserPicture, holder1.left_header);
					} else if (null != clienticon) {
						ImageLoader.getInstance().displayImage(clienticon,
								holder1.left_header);
					}
				}

				/** The receipt of text */
				if (list.get(position).getWord() != null) {

					// Each content branch hides every other content view, because the row may be
					// recycled from another kind of message. The branches run one after another,
					// so if several fields are set, the last matching branch wins.
					holder1.chat_left_iv.setVisibility(ImageView.GONE);
					holder1.chat_left_gif.setVisibility(ImageView.GONE);

					holder1.recorder_left_length
							.setVisibility(FrameLayout.GONE);
					holder1.recorder_left_time
							.setVisibility(TextView.GONE);

					holder1.accept_left_tv
							.setVisibility(TextView.VISIBLE);
					// Text goes in as is; this adapter does no emotion or link parsing on words.
					holder1.accept_left_tv.setText(list.get(position).getWord());
				}
				/** Receive local image ImageView */
				if (list.get(position).getPicture() != null) {
					// A local picture path takes priority. The network picture is used only when
					// the local path equals the load-failure marker.
					holder1.chat_left_gif.setVisibility(ImageView.GONE);
					holder1.accept_left_tv
							.setVisibility(TextView.GONE);

					holder1.chat_left_iv.setVisibility(ImageView.VISIBLE);
					holder1.recorder_left_length
							.setVisibility(FrameLayout.GONE);
					holder1.recorder_left_time
							.setVisibility(TextView.GONE);
					if (!"加载失败".equals(list
							.get(position).getPicture())) {
						// Local paths are turned into file URIs so ImageLoader reads them from
						// storage.
						ImageLoader.getInstance().displayImage(
								"file:///"
										+ list.get(position)
												.getPicture(),
								holder1.chat_left_iv);
					} else if (list.get(position).getwPicture() != null) {
						ImageLoader.getInstance().displayImage(
								list.get(position).getwPicture(),
								holder1.chat_left_iv);
					}
					// Passes the row position so the activity can find the same message in its
					// list.
					holder1.chat_left_iv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									activity.BigPic(position);
								}
							});
				}

				/** Receive (network picture) ImageView */
				else if (list.get(position).getwPicture() != null) {
					// Reached only when there is no local picture path, so the network URL is
					// loaded directly.
					holder1.chat_left_gif.setVisibility(ImageView.GONE);
					holder1.accept_left_tv
							.setVisibility(TextView.GONE);

					holder1.chat_left_iv.setVisibility(ImageView.VISIBLE);
					holder1.recorder_left_length
							.setVisibility(FrameLayout.GONE);
					holder1.recorder_left_time
							.setVisibility(TextView.GONE);
					ImageLoader.getInstance().displayImage(
							list.get(position).getwPicture(),
							holder1.chat_left_iv);
					// Same enlarge action as the local-picture case.
					holder1.chat_left_iv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									activity.BigPic(position);
								}
							});
				}

				/** Received voice */
				if (list.get(position).getVoice() != null) {

					// Voice branch: shows the bar and duration and hides the other content views.
					holder1.accept_left_tv
							.setVisibility(TextView.GONE);
					holder1.chat_left_gif.setVisibility(ImageView.GONE);
					holder1.chat_left_iv.setVisibility(ImageView.GONE);
					holder1.recorder_left_length
							.setVisibility(FrameLayout.VISIBLE);
					holder1.recorder_left_time
							.setVisibility(TextView.VISIBLE);
					// Shows whole seconds followed by a double-quote mark, for example 3.6 becomes
					// 4".
					holder1.recorder_left_time.setText(Math.round(list.get(
							position).getVoiceDurationn())
							+ "\"");
					// Width is min + max/60 × seconds. On a 1080-pixel screen, 10 seconds gives
					// 162 + 12.6 × 10 = 288 pixels and 60 seconds gives 918. Longer voices grow
					// past that.
					ViewGroup.LayoutParams lParams = holder1.recorder_left_length
							.getLayoutParams();
					lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f
							* list.get(position).getVoiceDurationn());
					holder1.recorder_left_length.setLayoutParams(lParams);
					/** If the local voice failed to load, download it again */
					if ("加载失败".equals(list
							.get(position).getVoice())) {
						// download runs synchronously inside the bind. On success it replaces the
						// marker with the local path, so later binds of this row take the
						// plain-playback branch instead.
						boolean downloaded = download(list.get(position)
								.getVideoUrl(), list.get(position));
						/** If Failed to Download again, do not need to set the event */
						// Cleared first, so a bar rebound from another row never plays that row's voice.
						holder1.recorder_left_length.setOnClickListener(null);
						// Without a downloaded file the bar stays unclickable, so tapping cannot
						// try to play the marker string.
						if (downloaded) {
							holder1.recorder_left_length
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											// stopAnim must run before isLeft changes, because it
											// uses the previous side to restore that row's static
											// drawable.
											stopAnim(isLeft);
											isLeft = true;
											/**
											 * Find the animation view of the
											 * clicked item
											 */
											viewAnim = v
													.findViewById(R.id.recorder_left_anim);
											// Starts the frame animation and keeps it in
											// background so the next play or the completion
											// callback can stop it.
											viewAnim.setBackgroundResource(R.drawable.send_voice_anim);
											background = (AnimationDrawable) viewAnim
													.getBackground();
											background.start();
											// The voice path is read from the list at click time,
											// so it picks up a path set by download after the
											// bind.
											MediaManager
													.playSound(
															list.get(position)
																	.getVoice(),
															new MediaPlayer.OnCompletionListener() {
																@Override
																public void onCompletion(
																		MediaPlayer mp) {
																	// Reads the shared isLeft field when playback ends,
																	// which may already reflect a later click.
																	stopAnim(isLeft);
																}
															});
										}
									});
						}
					} else {
						// The local file is already usable, so the bar plays it directly without a
						// download.
						holder1.recorder_left_length
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										stopAnim(isLeft);
										isLeft = true;
										/** Find the animation view of the clicked item */
										viewAnim = v
												.findViewById(R.id.recorder_left_anim);
										viewAnim.setBackgroundResource(R.drawable.send_voice_anim);
										background = (AnimationDrawable) viewAnim
												.getBackground();
										background.start();
										MediaManager.playSound(
												list.get(position).getVoice(),
												new MediaPlayer.OnCompletionListener() {
													@Override
													public void onCompletion(
															MediaPlayer mp) {
														stopAnim(isLeft);
													}
												});
									}
								});
					}

				} else if (list.get(position).getVideoUrl() != null) {

					// Only a remote descriptor is known. The download sets the message's voice
					// path, so later binds of this row go through the voice branch above.
					holder1.chat_left_gif.setVisibility(ImageView.GONE);
					holder1.accept_left_tv
							.setVisibility(TextView.GONE);
					holder1.chat_left_iv.setVisibility(ImageView.GONE);
					holder1.recorder_left_length
							.setVisibility(FrameLayout.VISIBLE);
					holder1.recorder_left_time
							.setVisibility(TextView.VISIBLE);
					holder1.recorder_left_time.setText(Math.round(list.get(
							position).getVoiceDurationn())
							+ "\"");
					ViewGroup.LayoutParams lParams = holder1.recorder_left_length
							.getLayoutParams();
					lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f
							* list.get(position).getVoiceDurationn());
					holder1.recorder_left_length.setLayoutParams(lParams);
					/** Download the voice */
					boolean downloaded = download(list.get(position)
							.getVideoUrl(), list.get(position));

					/** If Failed to Download again, do not need to set the event */
					// Cleared first, so a bar rebound from another row never plays that row's voice.
					holder1.recorder_left_length.setOnClickListener(null);
					// The click handler is attached only after a successful download, as in the
					// voice branch.
					if (downloaded) {
						holder1.recorder_left_length
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										stopAnim(isLeft);
										isLeft = true;
										/**
										 * Find the animation view of the
										 * clicked item
										 */
										viewAnim = v
												.findViewById(R.id.recorder_left_anim);
										// Received voices use the same animation drawable
										// whichever branch attached the handler.
										viewAnim.setBackgroundResource(R.drawable.send_voice_anim);
										background = (AnimationDrawable) viewAnim
												.getBackground();
										background.start();
										MediaManager
												.playSound(
														list.get(position)
																.getVoice(),
														new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(
																	MediaPlayer mp) {
																stopAnim(isLeft);
															}
														});
									}
								});
					}
				}
				/** Received emotion (GIF) */
				if (list.get(position).getEmotion() != null) {
					// Emotion branch: only the GIF view stays visible.
					holder1.chat_left_gif.setVisibility(ImageView.VISIBLE);
					holder1.accept_left_tv
							.setVisibility(TextView.GONE);
					holder1.chat_left_iv.setVisibility(ImageView.GONE);
					holder1.recorder_left_length
							.setVisibility(FrameLayout.GONE);
					holder1.recorder_left_time
							.setVisibility(TextView.GONE);

					/** (GIF) */
					Glide.with(context)
							.load(EmotionUtils.Emotion(list.get(position)
									.getEmotion())).asGif()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(holder1.chat_left_gif);
				}
			} catch (Exception e1) {
				// Printed and swallowed like the right-hand branch, so a bad message does not stop
				// other rows binding.
				e1.printStackTrace();
			}
			break;

		case TYPE_2:
			try {
				// Same date-header rule as received rows: always on the first row, otherwise only
				// after a gap of more than 60 whole days.
				if (position == 0) {
					holder2.chat_right_time.setVisibility(TextView.VISIBLE);
					holder2.chat_right_time.setText(TimeUtils
							.getCurrentDate(Long.parseLong(list.get(position)
									.getTime())));
				} else {
					try {
						Date curDate = dateFormat.parse(list.get(position)
								.getTime());
						Date beforeDate = dateFormat.parse(list
								.get(position - 1).getTime());
						// Integer division by the milliseconds in a day truncates partial days
						// before the comparison.
						long days = (curDate.getTime() - beforeDate.getTime())
								/ (1000 * 60 * 60 * 24);
						if (days > 60) {
							holder2.chat_right_time
									.setVisibility(TextView.VISIBLE);
							holder2.chat_right_time.setText(TimeUtils
									.getCurrentDate(Long.parseLong(list.get(
											position).getTime())));
						} else {
							holder2.chat_right_time.setVisibility(TextView.GONE);
						}
					} catch (ParseException e) {
						// A parse failure leaves the header's visibility from the recycled row.
						e.printStackTrace();
					}
				}

				/** Set the nickname */
				if (list.get(position).getAuthorNick() != null) {
					// Set only when non-null, so a recycled row otherwise keeps the previous row's
					// nickname.
					holder2.chat_right_name.setText(list.get(position)
							.getAuthorNick());
				}
				/** Set the avatar */
				if (list.get(position).getAuthorIcon() != null) {

					// Avatar priority is the local copy unless it equals the marker, then the
					// AuthorIcon URL. With no AuthorIcon at all the recycled avatar is left as it
					// was.
					if (list.get(position).getA_locality() != null) {
						if (!list.get(position).getA_locality()
								.equals("加载失败")) {
							ImageLoader.getInstance().displayImage(
									"file:///"
											+ list.get(position)
													.getA_locality(),
									holder2.right_header);
						} else {
							ImageLoader.getInstance().displayImage(
									list.get(position).getAuthorIcon(),
									holder2.right_header);
						}
					} else {
						ImageLoader.getInstance().displayImage(
								list.get(position).getAuthorIcon(),
								holder2.right_header);
					}
				}

				/** Text */
				if (list.get(position).getWord() != null) {

					// Also hides the unread dot, which only voice rows use.
					holder2.is_ring.setVisibility(ImageView.GONE);
					holder2.chat_right_gif.setVisibility(ImageView.GONE);

					holder2.recorder_right_length
							.setVisibility(FrameLayout.GONE);
					holder2.recorder_right_time
							.setVisibility(TextView.GONE);

					holder2.chat_right_iv.setVisibility(ImageView.GONE);
					holder2.accept_right_tv
							.setVisibility(TextView.VISIBLE);
					holder2.accept_right_tv.setText(list.get(position)
							.getWord());
				}

				/** Image to send */
				if (list.get(position).getwPicture() != null) {
					// Right-hand image rows are keyed on the network URL, unlike received rows; a
					// local path is used when present and not the marker.
					holder2.is_ring.setVisibility(ImageView.GONE);

					holder2.chat_right_gif.setVisibility(ImageView.GONE);
					holder2.accept_right_tv
							.setVisibility(TextView.GONE);
					holder2.recorder_right_length
							.setVisibility(FrameLayout.GONE);
					holder2.recorder_right_time
							.setVisibility(TextView.GONE);
					holder2.chat_right_iv.setVisibility(ImageView.VISIBLE);

					if (list.get(position).getPicture() != null) {
						if (!"加载失败".equals(list.get(
								position).getPicture())) {
							ImageLoader.getInstance().displayImage(
									"file:///"
											+ list.get(position)
													.getPicture(),
									holder2.chat_right_iv);
						} else {
							ImageLoader.getInstance().displayImage(
									list.get(position).getwPicture(),
									holder2.chat_right_iv);
						}
					} else {
						ImageLoader.getInstance().displayImage(
								list.get(position).getwPicture(),
								holder2.chat_right_iv);
					}
					// Enlarges through the activity using the row position.
					holder2.chat_right_iv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									activity.BigPic(position);
								}
							});
				}

				/** Send a voice */
				if (list.get(position).getVoice() != null) {
					// A read flag of 0 shows the unread dot; the completion handler sets it to 1.
					if (list.get(position).getV_IsRead() == 0) {
						holder2.is_ring.setVisibility(ImageView.VISIBLE);
					} else {
						holder2.is_ring.setVisibility(ImageView.GONE);
					}
					holder2.chat_right_gif.setVisibility(ImageView.GONE);

					holder2.accept_right_tv
							.setVisibility(TextView.GONE);
					holder2.chat_right_iv.setVisibility(ImageView.GONE);
					holder2.recorder_right_length
							.setVisibility(FrameLayout.VISIBLE);
					holder2.recorder_right_time
							.setVisibility(TextView.VISIBLE);
					holder2.recorder_right_time.setText(Math.round(list.get(
							position).getVoiceDurationn())
							+ "\"");
					// Same width formula as received bars, min + max/60 × seconds.
					ViewGroup.LayoutParams lParams = holder2.recorder_right_length
							.getLayoutParams();
					lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f
							* list.get(position).getVoiceDurationn());
					holder2.recorder_right_length.setLayoutParams(lParams);
					/** If the local voice failed to load, download it again */
					if ("加载失败".equals(list.get(
							position).getVoice())) {
						// Same synchronous retry as on the left: success replaces the marker with
						// the downloaded path.
						boolean downloaded = download(list.get(position)
								.getVideoUrl(), list.get(position));

						/** If Failed to Download again, do not need to set the event */
						// Cleared first, so a bar rebound from another row never plays that row's voice.
						holder2.recorder_right_length.setOnClickListener(null);
						if (downloaded) {
							holder2.recorder_right_length
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											// Stops the previous animation using the old side,
											// then records that a right-hand bar is now playing.
											stopAnim(isLeft);
											isLeft = false;
											/**
											 * Send animation control
											 */
											viewAnim = v
													.findViewById(R.id.recorder_right_anim);
											// Right-hand bars use their own animation drawable.
											viewAnim.setBackgroundResource(R.drawable.right_play);
											background = (AnimationDrawable) viewAnim
													.getBackground();
											background.start();
											MediaManager
													.playSound(
															list.get(position)
																	.getVoice(),
															new MediaPlayer.OnCompletionListener() {
																@Override
																public void onCompletion(
																		MediaPlayer mp) {
																	stopAnim(isLeft);
																	// Marks the message read in memory first so the
																	// rebind below hides the dot.
																	list.get(
																			position)
																			.setV_IsRead(
																					1);

																	// The DAO is chosen with the same chat_type test as
																	// initialize, so the one used is never the unopened
																	// null one.
																	if (1 == chat_type) {
																		chat.Up_Read(
																				list.get(
																						position)
																						.getmsgId(),
																				1);
																	} else {
																		groupChat
																				.Up_Read(
																						list.get(
																								position)
																								.getmsgId(),
																						1);
																	}
																	// Rebinds all rows so the unread dot disappears from
																	// this one.
																	notifyDataSetChanged();
																}
															});
										}
									});
						}
					} else {
						// A usable local file is already present, so the bar plays directly.
						holder2.recorder_right_length
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										stopAnim(isLeft);
										isLeft = false;
										/**
										 * Send animation control
										 */
										viewAnim = v
												.findViewById(R.id.recorder_right_anim);
										viewAnim.setBackgroundResource(R.drawable.right_play);
										background = (AnimationDrawable) viewAnim
												.getBackground();
										background.start();
										MediaManager
												.playSound(
														list.get(position)
																.getVoice(),
														new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(
																	MediaPlayer mp) {
																// Ends the animation, then persists the read flag as
																// in the download branch.
																stopAnim(isLeft);
																list.get(
																		position)
																		.setV_IsRead(
																				1);

																if (1 == chat_type) {
																	chat.Up_Read(
																			list.get(
																					position)
																					.getmsgId(),
																			1);
																} else {
																	groupChat
																			.Up_Read(
																					list.get(
																							position)
																							.getmsgId(),
																					1);
																}
																// Rebinding refreshes the dot after the read flag
																// changes.
																notifyDataSetChanged();
															}
														});
									}
								});
					}

				} else if (list.get(position).getVideoUrl() != null) {

					// A remote-only voice still shows its unread state before it has been
					// downloaded.
					if (list.get(position).getV_IsRead() == 0) {
						holder2.is_ring.setVisibility(ImageView.VISIBLE);
					} else {
						holder2.is_ring.setVisibility(ImageView.GONE);
					}
					holder2.chat_right_gif.setVisibility(ImageView.GONE);
					holder2.accept_right_tv
							.setVisibility(TextView.GONE);
					holder2.chat_right_iv.setVisibility(ImageView.GONE);
					holder2.recorder_right_length
							.setVisibility(FrameLayout.VISIBLE);
					holder2.recorder_right_time
							.setVisibility(TextView.VISIBLE);
					holder2.recorder_right_time.setText(Math.round(list.get(
							position).getVoiceDurationn())
							+ "\"");
					ViewGroup.LayoutParams lParams = holder2.recorder_right_length
							.getLayoutParams();
					// Width formula as above; the duration comes from the message even before the
					// file exists.
					lParams.width = (int) (mMinItemWith + mMaxItemWith / 60f
							* list.get(position).getVoiceDurationn());
					holder2.recorder_right_length.setLayoutParams(lParams);
					/** Download the voice */
					boolean downloaded = download(list.get(position)
							.getVideoUrl(), list.get(position));
					/** If Failed to Download again, do not need to set the event */
					// Cleared first, so a bar rebound from another row never plays that row's voice.
					holder2.recorder_right_length.setOnClickListener(null);
					// No handler is attached when the download fails, so the bar stays inert.
					if (downloaded) {
						holder2.recorder_right_length
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										stopAnim(isLeft);
										isLeft = false;
										/**
										 * Send animation control
										 */
										viewAnim = v
												.findViewById(R.id.recorder_right_anim);
										viewAnim.setBackgroundResource(R.drawable.right_play);
										background = (AnimationDrawable) viewAnim
												.getBackground();
										background.start();
										MediaManager
												.playSound(
														list.get(position)
																.getVoice(),
														new MediaPlayer.OnCompletionListener() {
															@Override
															public void onCompletion(
																	MediaPlayer mp) {
																// Completion stops the animation, sets the read
																// flag, updates the matching table and rebinds.
																stopAnim(isLeft);
																list.get(
																		position)
																		.setV_IsRead(
																				1);

																if (1 == chat_type) {
																	chat.Up_Read(
																			list.get(
																					position)
																					.getmsgId(),
																			1);
																} else {
																	groupChat
																			.Up_Read(
																					list.get(
																							position)
																							.getmsgId(),
																					1);
																}
																notifyDataSetChanged();
															}
														});
									}
								});
					}
				}
				/** Sends an expression (GIF) */
				if (list.get(position).getEmotion() != null) {

					// Hides the unread dot and leaves only the GIF view visible.
					holder2.is_ring.setVisibility(ImageView.GONE);
					holder2.chat_right_gif.setVisibility(ImageView.VISIBLE);

					holder2.accept_right_tv
							.setVisibility(TextView.GONE);
					holder2.chat_right_iv.setVisibility(ImageView.GONE);
					holder2.recorder_right_length
							.setVisibility(FrameLayout.GONE);
					holder2.recorder_right_time
							.setVisibility(TextView.GONE);

					// Loaded the same way as received emotions, with the SOURCE disk-cache
					// strategy.
					Glide.with(context)
							.load(EmotionUtils.Emotion(list.get(position)
									.getEmotion())).asGif()
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(holder2.chat_right_gif);

				}
			} catch (Exception e2) {
				// Any failure while binding a right-hand row is printed, and the row keeps its
				// partial state.
				e2.printStackTrace();
			}
			break;
		default:
			break;
		}

		// Returned whether or not binding finished, so the list always receives a view.
		return convertView;
	}

	/**
	 * Stop the playback animation
	 */
	private void stopAnim(boolean isLeft) {

		// A null background means nothing is playing, so repeated calls do nothing. The isLeft
		// parameter shadows the field and picks which static drawable to restore.
		if (background != null) {
			if (viewAnim != null) {
				if (isLeft) {
					// Restores the static icon for the side that was playing, replacing the
					// animated background.
					viewAnim.setBackgroundResource(R.drawable.chatto_voice_playing);
				} else {
					viewAnim.setBackgroundResource(R.drawable.chatfrom_voice_playing);
				}
			}
			// Stops the frames and clears the reference so the next stopAnim call is a no-op.
			background.stop();
			background = null;
		}
	}

	/**
	 * Download VideoUrl
	 */
	private boolean download(String VideoUrl, ShowData data) {

		// Parses the VideoUrl string into a VideoData. It then asks the server for
		// groupName/fileName with a token and timestamp, and saves the file locally.
		try {
			VideoData videoInfo = GsonUtils.getInstance().analysis(
					VideoUrl, VideoData.class);

			// Seconds since the epoch; the same value goes into the token and the ts query
			// parameter.
			int ts = (int) (System.currentTimeMillis() / 1000);
			// The token is derived from the file name and this timestamp.
			String token = ProtoCommon.getToken(videoInfo.getFileName(), ts);

			// Final URL is the base download address, then group name, "/", file name, and the
			// token and ts query parameters.
			String url = DDWXUrl.download_voice + videoInfo.getGroupName()
					+ "/" + videoInfo.getFileName() + "?token=" + token + "&ts="
					+ ts;
			// The local file is named after the message id with "voice" appended.
			String localUrl = HttpUtils.DownloadVoice(url, data.getmsgId() + "voice");
			// Any result other than the load-failure marker is taken as the saved local path and
			// written into the message.
			if (!"加载失败".equals(localUrl)) {
				data.setVoice(localUrl);
				return true;

			}
		} catch (Exception e) {
			// Parsing, token or network errors all end up here and report failure.
			e.printStackTrace();
		}
		// Returning false keeps the voice bar without a click handler.
		return false;
	}

	/** Record voice animation container views data binding */
	class ViewHolder1 {
		/** Record voice an animation */
		View recorder_left_anim;

		/** The receiving of GIF expression */
		ImageView chat_left_gif, chat_left_iv;

		/** Resend button */
		ImageButton chat_left_anew;

		/** Voice bar */
		FrameLayout recorder_left_length;

		/** Seconds of recording text */
		TextView recorder_left_time;

		/** Received text news */
		TextView accept_left_tv;

		/** Time at the top, shown when more than 60 days passed */
		TextView chat_left_time;

		/** Avatar */
		CircleImageView left_header;

	}

	/** Send a voice animation container view data binding */
	class ViewHolder2 {
		/** Send a speech animation control */
		View recorder_right_anim;
		/** Text views */
		TextView accept_right_tv, chat_right_time, chat_right_name;
		/** Has not read the voice tips */
		ImageView is_ring;

		/**
		 * Right-hand GIF emotion view and picture view; the picture view opens the enlarged image
		 * on click.
		 */
		ImageView chat_right_gif, chat_right_iv;
		/** Send voice bar */
		FrameLayout recorder_right_length;

		/** Send the voice of the time */
		TextView recorder_right_time;
		/** Avatar */
		CircleImageView right_header;
	}

}

/*
 * Carries one chat message or one recent-conversation row between the local tables and the chat
 * views. The constructor used decides which fields are filled. The single-chat constructor sets
 * the content and author fields. The group-chat constructor reuses it and adds six group fields.
 * The recent-list constructor sets only a summary. Any field that no constructor or setter touched
 * stays null or 0, so code reading a row must not expect fields that belong to another table.
 */
package com.misanix.teacher.bean;

/**
 * One chat message as shown, stored in t_single_chat / t_group_chat, or one row of the recent
 * list (t_recently_msg). Send is "1" for a message from someone else and "2" for one sent by
 * this user; Success is 0 sent, 1 failed.
 */
public class ShowData {
	private String msgId;
	private String wPicture;
	private String A_locality;
	private String uid;
	/**
	 * Holds "1" or "2" as text, so compare it with equals and not with ==.
	 */
	private String Send;
	private String authorId;
	private String authorNick;
	private String authorIcon;
	private String authorType;
	private String thirdId;
	private String thirdNick;
	private String thirdIcon;
	private String className;
	private String locality;
	private String word;
	private String emotion;
	private String picture;
	private String voice;
	private String video;
	/**
	 * Holds the JSON that VideoData.toString produced, which is parsed again when the file is
	 * fetched.
	 */
	private String VideoUrl;
	/**
	 * Is set as text by the two chat constructors; the recent-list constructor leaves it null and
	 * uses timestamp instead.
	 */
	private String time;
	private long timestamp;
	/**
	 * Is read through Success(), not through a getSuccess getter.
	 */
	private int Success;
	private int voiceDurationn;
	private int V_IsRead;
	private int number;
	private int ignore;
	private long schoolId;

	/**
	 * Leaves every field null or 0 until setters fill it.
	 */
	public ShowData() {
	}

	/** A row of t_single_chat. */
	public ShowData(String wPicture, String time, String Send, String authorId, String authorNick, String authorIcon,
			String word, String picture, String voice, int voiceDurationn, String video, int Success, String locality,
			String emotion, String VideoUrl, int V_IsRead) {
		// Callers must pass arguments in this exact parameter order, which matches neither the
		// field order nor the group constructor. For example, Success comes after video here but
		// second there. Swapping two String arguments still compiles, so mistakes show up only as
		// wrong data.
		this.wPicture = wPicture;
		this.time = time;
		this.Send = Send;
		this.authorId = authorId;
		this.authorNick = authorNick;
		this.authorIcon = authorIcon;
		this.word = word;
		this.picture = picture;
		this.voice = voice;
		this.voiceDurationn = voiceDurationn;
		this.video = video;
		this.Success = Success;
		this.locality = locality;
		this.emotion = emotion;
		this.VideoUrl = VideoUrl;
		this.V_IsRead = V_IsRead;
	}

	/** A row of t_group_chat. */
	public ShowData(String wPicture, int Success, String time, String uid, String Send, String thirdId, String thirdNick,
			String thirdIcon, String msgId, String locality, String A_locality, String authorId, String authorNick,
			String authorIcon, String word, String picture, String voice, int voiceDurationn, String video,
			String emotion, String VideoUrl, int V_IsRead) {
		// Reorders its own arguments into the single-chat parameter list to set the shared fields.
		// As a result, a row built by the single-chat constructor keeps uid, thirdId, thirdNick,
		// thirdIcon, msgId and A_locality null.
		this(wPicture, time, Send, authorId, authorNick, authorIcon, word, picture, voice, voiceDurationn, video,
				Success, locality, emotion, VideoUrl, V_IsRead);
		this.uid = uid;
		this.thirdId = thirdId;
		this.thirdNick = thirdNick;
		this.thirdIcon = thirdIcon;
		this.msgId = msgId;
		this.A_locality = A_locality;
	}

	/** A row of t_recently_msg. */
	public ShowData(String msgId, String authorId, String authorNick, long timestamp, String authorIcon, String word,
			String authorType, String locality, int number, String className, int ignore, long schoolId) {
		// Sets only the summary fields. Apart from word, every content field stays null or 0,
		// including picture, voice, Send and Success. time also stays null while timestamp holds
		// the time as a long.
		this.msgId = msgId;
		this.authorId = authorId;
		this.authorNick = authorNick;
		this.timestamp = timestamp;
		this.authorIcon = authorIcon;
		this.word = word;
		this.authorType = authorType;
		this.locality = locality;
		this.number = number;
		this.className = className;
		this.ignore = ignore;
		this.schoolId = schoolId;
	}

	/**
	 * The accessor names follow the field spelling as it stands (getmsgId, getwPicture,
	 * getA_locality, getV_IsRead), so callers must use exactly these names.
	 */
	public String getmsgId() {
		return msgId;
	}
	public void setmsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getwPicture() {
		return wPicture;
	}
	public void setwPicture(String wPicture) {
		this.wPicture = wPicture;
	}
	public String getA_locality() {
		return A_locality;
	}
	public void setA_locality(String A_locality) {
		this.A_locality = A_locality;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSend() {
		return Send;
	}
	public void setSend(String Send) {
		this.Send = Send;
	}
	public String getAuthorId() {
		return authorId;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public String getAuthorNick() {
		return authorNick;
	}
	public void setAuthorNick(String authorNick) {
		this.authorNick = authorNick;
	}
	public String getAuthorIcon() {
		return authorIcon;
	}
	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = authorIcon;
	}
	public String getAuthorType() {
		return authorType;
	}
	public void setAuthorType(String authorType) {
		this.authorType = authorType;
	}
	public String getThirdId() {
		return thirdId;
	}
	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}
	public String getThirdNick() {
		return thirdNick;
	}
	public void setThirdNick(String thirdNick) {
		this.thirdNick = thirdNick;
	}
	public String getThirdIcon() {
		return thirdIcon;
	}
	public void setThirdIcon(String thirdIcon) {
		this.thirdIcon = thirdIcon;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getEmotion() {
		return emotion;
	}
	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	/**
	 * Has no setter; video is filled only by the two chat constructors.
	 */
	public String getVideo() {
		return video;
	}
	public String getVideoUrl() {
		return VideoUrl;
	}
	public void setVideoUrl(String VideoUrl) {
		this.VideoUrl = VideoUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Lacks the get prefix that the other accessors use.
	 */
	public int Success() {
		return Success;
	}
	public void setSuccess(int Success) {
		this.Success = Success;
	}
	public int getVoiceDurationn() {
		return voiceDurationn;
	}
	public void setVoiceDurationn(int voiceDurationn) {
		this.voiceDurationn = voiceDurationn;
	}
	public int getV_IsRead() {
		return V_IsRead;
	}
	public void setV_IsRead(int V_IsRead) {
		this.V_IsRead = V_IsRead;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getIgnore() {
		return ignore;
	}
	public void setIgnore(int ignore) {
		this.ignore = ignore;
	}
	/**
	 * Has no setter; schoolId is filled only by the recent-list constructor.
	 */
	public long getSchoolId() {
		return schoolId;
	}
}

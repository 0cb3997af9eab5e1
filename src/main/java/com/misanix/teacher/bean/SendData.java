/*
 * Holds one outgoing chat message while it is built and sent. Setters fill the target, the sender,
 * the kind and the one content field that is used.
 */
package com.misanix.teacher.bean;

/**
 * An outgoing chat message (type 1 single, 2 group); exactly one of word, voice, picture or emotion is set.
 */
public class SendData {
	/**
	 * Identifies this message; it is kept as text, unlike the numeric thirdId and uid.
	 */
	private String msgId;
	private long thirdId;
	private long uid;
	/**
	 * Holds 1 for a single chat or 2 for a group, which decides whether thirdId names a user or a
	 * group.
	 */
	private int type;
	private String word;
	private String voice;
	/**
	 * Goes with voice; it stays 0 for word, picture and emotion messages.
	 */
	private int voiceDuration;
	private String picture;
	private String emotion;
	/**
	 * Has no setter here, so it is only ever read.
	 */
	private String video;

	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public long getThirdId() {
		return thirdId;
	}
	public void setThirdId(long thirdId) {
		this.thirdId = thirdId;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public int getVoiceDuration() {
		return voiceDuration;
	}
	public void setVoiceDuration(int voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getEmotion() {
		return emotion;
	}
	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}
	public String getVideo() {
		return video;
	}
}

/*
 * Holds each reply from the chat server after Gson has parsed it. Every field name, nested ones
 * included, must equal its JSON key; renaming a field without @SerializedName stops Gson from
 * filling it. A key missing from a reply leaves its field null or 0. Each list getter can
 * therefore return null, and callers must check before they iterate. Directory changes arrive as
 * AddS lists, group members as Members, and messages under result as one Streams per conversation,
 * each with its Data items.
 */
package com.misanix.teacher.bean;

import java.util.ArrayList;

/**
 * Every reply of the chat server, parsed with Gson: the JSON names are the field names.
 */
public class SocketAccept {
	private boolean success;
	private int type;
	private String sessionId;
	private int state;
	private long version;
	private long schoolId;
	private long groupId;
	private int ignore;
	/**
	 * Uses the same AddS shape as updates and deletes, so one reply can add, change and remove
	 * directory entries at once.
	 */
	private ArrayList<AddS> adds;
	private ArrayList<AddS> updates;
	private ArrayList<AddS> deletes;
	private ArrayList<Members> members;
	/**
	 * Is null in any reply that has no result key.
	 */
	private Result result;

	public boolean isSuccess() {
		return success;
	}
	public int getType() {
		return type;
	}
	public String getSessionId() {
		return sessionId;
	}
	public int getState() {
		return state;
	}
	public long getVersion() {
		return version;
	}
	public long getSchoolId() {
		return schoolId;
	}
	public long getGroupId() {
		return groupId;
	}
	public int getIgnore() {
		return ignore;
	}
	public ArrayList<AddS> getAdds() {
		return adds;
	}
	public ArrayList<AddS> getUpdates() {
		return updates;
	}
	public ArrayList<AddS> getDeletes() {
		return deletes;
	}
	public ArrayList<Members> getMembers() {
		return members;
	}
	public Result getResult() {
		return result;
	}

	/** One group or colleague of the school directory (type 1 class group, 2 teacher group, 3/4 colleague). */
	public static class AddS {
		private long id;
		private int type;
		private String name;
		private String gname;
		/**
		 * Holds text while id is a long. With no setter, gid only ever comes from the JSON.
		 */
		private String gid;
		private String photo;
		/**
		 * The underscore is part of the JSON key, so the name must stay as it is.
		 */
		private String photo_locality;
		private String phone;
		private int ignore;
		private long schoolId;

		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getGname() {
			return gname;
		}
		public void setGname(String gname) {
			this.gname = gname;
		}
		public String getGid() {
			return gid;
		}
		public String getPhoto() {
			return photo;
		}
		public void setPhoto(String photo) {
			this.photo = photo;
		}
		public String getPhoto_locality() {
			return photo_locality;
		}
		public void setPhoto_locality(String photo_locality) {
			this.photo_locality = photo_locality;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public int getIgnore() {
			return ignore;
		}
		public void setIgnore(int ignore) {
			this.ignore = ignore;
		}
		public long getSchoolId() {
			return schoolId;
		}
		public void setSchoolId(long schoolId) {
			this.schoolId = schoolId;
		}
	}

	/** One member of a group (type 0 parent, 1 teacher, else principal). */
	public static class Members {
		/**
		 * Holds text here, while Streams.uid and Data.authorId are numbers, so one side must be
		 * converted before comparing.
		 */
		private String uid;
		private String nick;
		private String mobile;
		private String picturePath;
		private String sign;
		private int type;

		public String getUid() {
			return uid;
		}
		public String getNick() {
			return nick;
		}
		public String getMobile() {
			return mobile;
		}
		public String getPicturePath() {
			return picturePath;
		}
		public String getSign() {
			return sign;
		}
		public int getType() {
			return type;
		}
	}

	public static class Result {
		/**
		 * Is parsed as a double. Whole numbers above 2^53 lose precision, so convert it with care
		 * before using it as an index.
		 */
		private double maxStreamIndex;
		private ArrayList<Streams> streams;

		public double getMaxStreamIndex() {
			return maxStreamIndex;
		}
		public ArrayList<Streams> getStreams() {
			return streams;
		}

		/** The messages of one conversation: type 1 single (thirdId the other user), 2 group (thirdId the group). */
		public static class Streams {
			private int type;
			private long uid;
			private long thirdId;
			private String thirdNick;
			private String thirdIcon;
			/**
			 * Is null when a stream carries no data key; the class comment gives the order of its
			 * items.
			 */
			private ArrayList<Data> data;

			public int getType() {
				return type;
			}
			public long getUid() {
				return uid;
			}
			public long getThirdId() {
				return thirdId;
			}
			public String getThirdNick() {
				return thirdNick;
			}
			public String getThirdIcon() {
				return thirdIcon;
			}
			public ArrayList<Data> getData() {
				return data;
			}

			/** One message, newest first in its list; time in ms. */
			public static class Data {
				private long id;
				/**
				 * Holds text, kept apart from the numeric server id above.
				 */
				private String clientId;
				private long authorId;
				private String authorNick;
				private String authorIcon;
				private long time;
				private MessageChat messageChat;

				public long getId() {
					return id;
				}
				public String getClientId() {
					return clientId;
				}
				public long getAuthorId() {
					return authorId;
				}
				public String getAuthorNick() {
					return authorNick;
				}
				public String getAuthorIcon() {
					return authorIcon;
				}
				public long getTime() {
					return time;
				}
				public MessageChat getMessageChat() {
					return messageChat;
				}

				/** The content: one of word, picture, voice (with voiceDuration) or emotion. */
				public static class MessageChat {
					private String word;
					private String picture;
					private String voice;
					/**
					 * Holds text here, unlike the int duration fields of SendData and ShowData. It
					 * must be parsed to fit them, and a null or non-numeric value makes
					 * Integer.parseInt throw.
					 */
					private String voiceDuration;
					private String emotion;

					public String getWord() {
						return word;
					}
					public String getPicture() {
						return picture;
					}
					public String getVoice() {
						return voice;
					}
					public String getVoiceDuration() {
						return voiceDuration;
					}
					public String getEmotion() {
						return emotion;
					}
				}
			}
		}
	}
}

package com.misanix.teacher.bean;

/**
 * Reply of the splash ad request; state 1 = show the ad.
 */
public class Advertisement_Icon {
	private int state;
	private Ad ad;

	public int getState() {
		return state;
	}
	public Ad getAd() {
		return ad;
	}

	/** type 0 = image at resource, shown for transition seconds; url is opened on a tap. */
	public static class Ad {
		private int transition;
		private int type;
		private String resource;
		private String url;

		public int getTransition() {
			return transition;
		}
		public int getType() {
			return type;
		}
		public String getResource() {
			return resource;
		}
		public String getUrl() {
			return url;
		}
	}
}

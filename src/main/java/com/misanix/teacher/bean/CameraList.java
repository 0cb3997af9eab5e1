/*
 * Holds the camera list reply. Its state is a String here, not an int as in BusLocation, and each
 * Cameras row carries the name that PlayListAdapter shows.
 */
package com.misanix.teacher.bean;

import java.util.ArrayList;

/**
 * Reply of the camera list request; openTimes is a JSON string of Play_time.
 */
public class CameraList {
	private String state;
	private ArrayList<Cameras> cameras;

	public String getState() {
		return state;
	}
	public ArrayList<Cameras> getCameras() {
		return cameras;
	}

	public static class Cameras {
		private String cameraName;
		private String cameraSignature;
		private String transIp;
		private String transPort;
		private String openTimes;

		public String getCameraName() {
			return cameraName;
		}
		public String getCameraSignature() {
			return cameraSignature;
		}
		public String getTransIp() {
			return transIp;
		}
		public String getTransPort() {
			return transPort;
		}
		public String getOpenTimes() {
			return openTimes;
		}
	}
}

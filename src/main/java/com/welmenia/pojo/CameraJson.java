/*
 * Holds parallel semicolon-separated list strings for camera nodes plus a position into the
 * node-id list. invoke() checks whether nodeIdList starts with an empty element at that position;
 * if so it cuts the first entry off nodeIdList and off each non-null companion list, then points
 * index at the next ';' in the node-id list. The getters return the lists as they stand after the
 * last invoke().
 */
package com.welmenia.pojo;

import android.text.TextUtils;

/***
 * Server Json解析工具类
 */

public class CameraJson {
	private String cameraExpiredList;
	
	private String expiredDateList;
	private String nodeNameList;
	private String nodeIdList;
	private String cameraActiveList;
	private String transpondIPList;
	private String transpondPortList;
	private String typeList;
	
	private String parentIdList;
	private String playCountList;
	/**
	 * Position of the ';' that ends the first entry of nodeIdList; invoke() needs it between 0 and
	 * that string's length, because substring throws otherwise.
	 */
	private int index;
	

	/**
	 * Stores every string as given; nothing is split or checked until invoke() runs.
	 */
	public CameraJson(
			 String cameraExpiredList, String expiredDateList, String nodeNameList, String nodeIdList, String cameraActiveList,
			 String transpondIPList, String transpondPortList, String typeList, 
			String parentIdList,String playCountList, int index) {
		super();
		this.cameraExpiredList = cameraExpiredList;
		this.expiredDateList = expiredDateList;
		this.nodeNameList = nodeNameList;
		this.nodeIdList = nodeIdList;
		this.cameraActiveList = cameraActiveList;
		this.transpondIPList = transpondIPList;
		this.transpondPortList = transpondPortList;
		this.typeList = typeList;
		this.parentIdList = parentIdList;
		this.playCountList = playCountList;
		this.index = index;
	}

	public String getCameraExpiredList() {
		return cameraExpiredList;
	}

	public String getExpiredDateList() {
		return expiredDateList;
	}

	public String getNodeNameList() {
		return nodeNameList;
	}

	public String getNodeIdList() {
		return nodeIdList;
	}

	public String getCameraActiveList() {
		return cameraActiveList;
	}

	public String getTranspondIPList() {
		return transpondIPList;
	}

	public String getTranspondPortList() {
		return transpondPortList;
	}

	public String getTypeList() {
		return typeList;
	}

	public String getParentIdList() {
		return parentIdList;
	}

	public String getPlayCountList() {
		return playCountList;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Only an index of 0 makes the tested prefix empty, for example nodeIdList ";12;34" with index
	 * 0. Returns this so a caller can read the trimmed lists straight away.
	 */
	public CameraJson invoke() {
		if(TextUtils.isEmpty(nodeIdList.substring(0, index)))//第一个元素为空
				{
			try
			{
			// Drops everything up to and including the first ';', turning ";12;34" into "12;34".
			nodeIdList = nodeIdList.substring(index+1);
			if(parentIdList != null) {
			// index serves as scratch for each list here; a list without ';' gives -1, and
			// substring(0) then keeps that list whole.
			index = parentIdList.indexOf(";");//循环点
			parentIdList = parentIdList.substring(index+1);
			}
			if(nodeNameList != null) {
				index = nodeNameList.indexOf(";");//循环点
				nodeNameList = nodeNameList.substring(index+1);
			}
			
			if(cameraActiveList != null) {
				index = cameraActiveList.indexOf(";");//循环点
				cameraActiveList = cameraActiveList.substring(index+1);
			}
			
			if(transpondPortList != null) {
				index = transpondPortList.indexOf(";");//循环点
				transpondPortList = transpondPortList.substring(index+1);
			}
			
			if(expiredDateList != null) {
				index = expiredDateList.indexOf(";");//循环点
				expiredDateList = expiredDateList.substring(index+1);
			}
			
			if(cameraExpiredList != null) {
				index = cameraExpiredList.indexOf(";");//循环点
				cameraExpiredList = cameraExpiredList.substring(index+1);
			}
			
			
			if(transpondIPList != null) {
				index = transpondIPList.indexOf(";");//循环点
				transpondIPList = transpondIPList.substring(index+1);
			}
			
			if(typeList != null) {
				index = typeList.indexOf(";");//循环点
				typeList = typeList.substring(index+1);
			}
			
			if(playCountList != null) {
				index = playCountList.indexOf(";");//循环点
				playCountList = playCountList.substring(index+1);
			}

		} catch(Exception e)
			{
			e.printStackTrace();
			}
			// Replaces the scratch value with the next separator in the trimmed node-id list: for
			// "12;34" index becomes 2.
			index = nodeIdList.indexOf(";");//循环点
		}
		return this;
	}
	
}

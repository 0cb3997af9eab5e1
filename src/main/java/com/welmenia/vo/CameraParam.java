/*
 * A mutable holder of camera settings, each with a default: width 1920, height 1080, qp 0, fr 1
 * and recoder 1. It does no validation, so any int a setter receives is kept as is.
 */
package com.welmenia.vo;

/**
 * 
* <p>Title: CameraParam</p>
* <p>Description: 相机参数维护</p>
 */
public class CameraParam {
	 
	
	/**视频或图片宽**/
	private int width = 1920;
	/**视频或图片高**/
	private int height = 1080;
	
	private int qp = 0;
	
	private int fr = 1;
	
	private int recoder =1;
	 
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getQp() {
		return qp;
	}
	public void setQp(int qp) {
		this.qp = qp;
	}
	public int getFr() {
		return fr;
	}
	public void setFr(int fr) {
		this.fr = fr;
	}
	
	public int getRecoder() {
		return recoder;
	}
	public void setRecoder(int recoder) {
		this.recoder = recoder;
	}
 
	 
	
}

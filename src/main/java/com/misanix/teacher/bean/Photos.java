package com.misanix.teacher.bean;

/**
 * A picture on the device: its path and size in bytes; artwork = selected.
 */
public class Photos {
	private String data;
	private String size;
	private boolean artwork;

	public Photos(String data, String size) {
		this.data = data;
		this.size = size;
	}

	public String getData() {
		return data;
	}
	public String getSize() {
		return size;
	}
	public boolean isArtwork() {
		return artwork;
	}
	public void setArtwork(boolean artwork) {
		this.artwork = artwork;
	}
}

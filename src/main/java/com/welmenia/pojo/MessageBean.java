/*
 * Holds one tip message's id, kind id, kind name, group id, datetime, description and title as
 * public strings, set one by one or through the all-fields constructor.
 */
package com.welmenia.pojo;

public class MessageBean {

	public String tipId;
	public String tipKindId;
	public String tipKindName;
	public String tipGroupId;
	public String tipDatetime;
	public String tipDesc;
	public String tipTitle;
	public MessageBean() {
		super();
	}
	public MessageBean(String tipId, String tipKindId, String tipKindName,
			String tipGroupId, String tipDatetime, String tipDesc,
			String tipTitle) {
		super();
		this.tipId = tipId;
		this.tipKindId = tipKindId;
		this.tipKindName = tipKindName;
		this.tipGroupId = tipGroupId;
		this.tipDatetime = tipDatetime;
		this.tipDesc = tipDesc;
		this.tipTitle = tipTitle;
	}
	
}

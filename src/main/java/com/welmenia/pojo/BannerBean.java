/*
 * Holds a banner's id, picture and url; toString puts each on a CRLF-separated line.
 */
package com.welmenia.pojo;

public class BannerBean {
	public Long bannerId;
	public String picture;	
	public String url;
	
	
	@Override
	public String toString() {
		
		return "bannerId = "+bannerId+"; \r\n picture = " +picture+"; \r\n url = "+url;
	}
	
}

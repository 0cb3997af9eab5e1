/*
 * Pairs a name with an int max; toString renders both as text.
 */
package com.welmenia.pojo;

public class AuthorityBean {

	public String name;
	public int max;
	@Override
	public String toString() {
		return "name = "+name+" ; max = "+max;
	}
	
}

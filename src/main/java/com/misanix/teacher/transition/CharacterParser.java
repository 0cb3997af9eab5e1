/*
 * Is a singleton built when the class loads, so getInstance returns the same object every time
 * without locking.
 */
package com.misanix.teacher.transition;

/**
 * 汉字转拼音（通讯录排序用）。MailListActivity only keeps the instance.
 */
public class CharacterParser {
	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}
}

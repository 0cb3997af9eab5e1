package com.misanix.teacher.transition;

/**
 * 按拼音排序（通讯录）。MailListActivity only constructs it; nothing is sorted yet.
 */
public class PinyinComparator {
}

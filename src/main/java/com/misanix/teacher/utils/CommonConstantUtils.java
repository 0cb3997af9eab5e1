/*
 * Holds the integer codes the app passes around as sender kinds, refresh and chat states, like and
 * comment kinds, voice and version states, and message kinds. Nothing ties a code to its group, so
 * whoever receives a number decides which group it belongs to.
 */
package com.misanix.teacher.utils;


public class CommonConstantUtils {
	/**
	 * These four codes take the values 0 to 3, one each.
	 */
	public static final int HuaWei = 1 ;
	public static final int XiMi = 2;
	public static final int JiGuang = 0;
	public static final int MeiZu = 3;
	
	
	public static final int REFRESH_DATA = 1;

	
	public static final int COMPILE_REFRESH_DATA=0;
	public static final int NOTIFYCATION_AND_MESSAGE=3;

	/**
	 * Values repeat across groups: 1 is REFRESH_DATA, CHAT_REFRESH_DATA and the second sender
	 * code; 2 is also MESSAGE; 8 is CHAT_FUNCTION_ISGONE and ATTENDANCE; 9 is CHAT_RECOVER_PULL
	 * and TRACHER_SEND_NOTIFYCATION. A switch over one group must not mix in codes from another.
	 */
	public static final int CHAT_REFRESH_DATA=1;
	public static final int CHAT_MSG_SUCCEED=2;
	public static final int CHAT_MSG=5;
	public static final int CHAT_PULLTO_REFRESH=6;
	public static final int CHAT_SEND_UNSUCCESSFUL=7;
	public static final int CHAT_FUNCTION_ISGONE=8;
	public static final int CHAT_RECOVER_PULL=9;
	public static final int CHAT_SEND_SUCCEED=10;
	public static final int CHAT_NO_NETWORK=11;
	public static final int CHAT_YES_NETWORK=12;
	public static final int CHAT_VOICE_TIME_SHORT=13;
	public static final int CHAT_LV_RISE=21;
	public static final int CHAT_DECLINE_RISE=22;
	
	public static final int JOB_LIKE=101;
	public static final int COMMENT_LIKE=102;
	public static final int MESSAGE_LIKE=100;
	public static final int DYNAMIC_LIKE=103;
	public static final int JOB_COMMENT=104;
	public static final int DYNAMIC_MESSAGE=109;
	
	public static final int SEND_VOICE_SUCCEED=14;
	public static final int SEND_VOICE_NO_SUCCEED=15;
	
	public static final int CANCEL_SEND_VOICE=16;
	public static final int CANCEL_DELETE=18;
	public static final int CONFIM_DELETE=19;
	public static final int HAVE_NEW_VERSIONS=17;
	public static final int BE_BEING_DOWNLOAD=20;
	public static final int ATTENDANCE=8;
	
	public static final int FORWARD = 5;
	public static final int PROMPT = 4;
	public static final int MESSAGE = 2;
	
	public static final int INFORM_TALL=200;
	public static final int TRACHER_SEND_NOTIFYCATION=9;
}

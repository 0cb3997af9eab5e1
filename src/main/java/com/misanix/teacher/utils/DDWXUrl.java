/*
 * Gathers the server addresses the app uses as public static fields: relative request paths, full
 * base URLs, a list of login service endpoints, upload and download hosts, the chat host and port,
 * and key text. Every field except http_path is non-final and can be reassigned at run time.
 */
package com.misanix.teacher.utils;

public class DDWXUrl {


	public static  int Flage=1;
	
	/**
	 * Each relative path ends in "?", so a caller joins a base such as app_url, the path and then
	 * the "key=value" query text directly.
	 */
	public static String uploadInfo = "app/uploadInfo?";
	public static String Bus_Attendance = "track/getBusAttendanceByTeacherId?";
	public static String Buses_Status = "track/getBusesStatusBySchoolId?";
	public static String Bus_Location = "track/getBusLocationByMachineId?";
	public static String Bus_Histories_list = "track/getBusHistoriesByMachineId?";
	public static String Bus_Histories = "track/getBusTrackByTrackId?";
	public static String chatIp="chat.campus-hub.example";
	public static int chatPort=38985;

	 /**
	  * Static fields are set in the order written, so linkman_contacts and play_list_port below
	  * copy this value once when the class loads. Assigning app_url later does not change them.
	  */
	 public static String app_url="http://app.campus-hub.example:38083/";


    public static String play_carmera="http://video.campus-hub.example:38083/";
	public static String linkman_contacts=app_url+"camera/getCameraByTeacherId?";
	public static String play_list_port=app_url+"camera/getCameraBySchoolId?";

	 /**
	  * Three endpoints with the same service path on different hosts. The array reference is
	  * final, but its elements can still be replaced.
	  */
	 public static final String[] http_path = {"http://login.cloud-gate.example:8001/MasterController/LogicalServices",
											   "http://login.cloud-gate-alt.example:8001/MasterController/LogicalServices",
												 "http://203.0.113.10:8001/MasterController/LogicalServices"

	};

	public static String uploading_vodia = "http://fdfsput.campus-hub.example:58080/FdfsHttp/fdfs_uploadFile.action?";
	public static String download_voice = "http://fdfsget.campus-hub.example:80/";
	public static String uploading_icon = "http://img.campus-hub.example:54869/";

	public static String detection_versions = "http://app.campus-hub.example:38083/app/upgradeByNameAndType";
	public static String secret_key = "SECRET_KEY_PLACEHOLDER";
	
	public static String allocServer="http://push.campus-hub.example:9999/";


	public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAuwJzaihfQ/ilo2zkTqMpaf3HY6JJWlk5iRRcL9fneyuNSi4iBAHxxUpIdhnTap/F4V7zinvvao4/nCxIGLmAggKX6A6hBrhZnUTzl9qUwUeQmtN1CvCl15oqvIt7JjnqjAhLSJj8ygQ80t842oVP3IFApb9hEH2otqSPXNLLJwIDAQAB";

}

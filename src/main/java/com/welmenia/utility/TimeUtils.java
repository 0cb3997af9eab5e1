/*
 * Static helpers that turn date-time strings, epoch milliseconds, durations and file modification
 * times into display text, and that compare date strings field by field. Text inputs are expected
 * as "yyyy-MM-dd HH:mm:ss", with date and time joined by one space: getTimeDesc, isToday and
 * isYesterday split on that space, while compareDate expects a dash-separated date. Formatting
 * goes through the two timeFormat overloads, and each call builds a fresh SimpleDateFormat with
 * Locale.CHINA. isToday, isYesterday and getLongFromString use the default locale and time zone,
 * and no state is kept between calls.
 */
package com.welmenia.utility;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.misanix.teacher.utils.RegexUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Builds a relative label from the age in whole seconds. Up to 5 seconds gives the just-now
	 * text, and so does any future time, whose age is negative. Under 60 gives seconds, 60 to 3600
	 * gives minutes, and up to 82800 (23 hours) gives hours; older times fall to the calendar
	 * checks. Example: an age of 7300 seconds gives 7300/3600 = 2 hours. Empty input returns "",
	 * and input lacking a space, dash or colon returns the error text. Parts that still don't
	 * parse throw uncaught from split indexing or Integer.parseInt.
	 */
	public static String getTimeDesc(String date_time){
		String strResult="";
		if(!TextUtils.isEmpty(date_time)){
			if(date_time.contains(" ")&&date_time.contains("-")&&date_time.contains(":")){
				String[] arrTemp=date_time.split(" ");
				String[] arrDate=arrTemp[0].split("-");
				String[] arrTime=arrTemp[1].split(":");
		        // Month is decremented because GregorianCalendar months start at 0; the fields are
		        // read in the default time zone.
		        GregorianCalendar cateringDate=new GregorianCalendar(Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1])-1, Integer.parseInt(arrDate[2]), Integer.parseInt(arrTime[0]), Integer.parseInt(arrTime[1]), Integer.parseInt(arrTime[2]));  
		        long cateringDateTime = cateringDate.getTimeInMillis();  
		        GregorianCalendar currentDate = new GregorianCalendar();  
		        long currentTime=currentDate.getTimeInMillis();
		        long time=(currentTime-cateringDateTime)/1000;
		        if(time<=5){
		        	strResult="刚刚";
		        }else if(time>5&&time<60){
		        	strResult=time+"秒前";
		        }else if(time>=60&&time<=3600){
		        	// Integer division truncates, so exactly 3600 seconds still reads as 60
		        	// minutes.
		        	strResult=time/60+"分钟前";
		        }else if(time>3600&&time<82800){
		        	strResult=time/3600+"小时前";
		        }else{
		        	// Moving now back one day and comparing year, month and day detects a
		        	// timestamp on the previous calendar day, which is then shown with its hour
		        	// and minute only.
		        	currentDate.add(GregorianCalendar.DATE,-1); 
		        	int year2=currentDate.get(GregorianCalendar.YEAR);  
		        	int month2=currentDate.get(GregorianCalendar.MONTH);  
		        	int day2=currentDate.get(GregorianCalendar.DAY_OF_MONTH);  
		        	
		        	int year1=cateringDate.get(GregorianCalendar.YEAR);
		        	int month1=cateringDate.get(GregorianCalendar.MONTH);  
		        	int day1=cateringDate.get(GregorianCalendar.DAY_OF_MONTH); 
		        	if(year1==year2&&month1==month2&&day1==day2){
		        		strResult="昨天"+"  "+arrTime[0]+":"+arrTime[1];
		        	}else{
		        		// Undoes the one-day shift so the year check uses today: an earlier year
		        		// shows the full date, and the current year drops the year. A time earlier
		        		// today that is over 23 hours old also lands here and shows month and day.
		        		currentDate.add(GregorianCalendar.DATE,1);   
			        	int year3=currentDate.get(GregorianCalendar.YEAR);
			        	if(year3>year1){
			        		strResult=arrTemp[0]+" "+arrTime[0]+":"+arrTime[1];
			        	}else{
			        		strResult=arrDate[1]+"-"+arrDate[2]+" "+arrTime[0]+":"+arrTime[1];
			        	}
		        	}
		        }
			}else{
				strResult="时间错误";
			}
		}
		return strResult;
	}
	
	/**
	 * 格式化时间戳
	 * 
	 * @param timeStamp
	 *            时间戳(可以用下面 System.currentTimeMillis()得到)
	 * @param timeFormat
	 *            时间格式(如：yyyy-MM-dd HH:mm:ss)
	 * @return 格式后的时间字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String timeFormat(long timeStamp, String timeFormat) {
		// A new formatter per call means no instance is shared between threads or callers.
		SimpleDateFormat sf = new SimpleDateFormat(timeFormat, Locale.CHINA);
		return sf.format(new Date(timeStamp));
	}
	
	/**
	 * Formats epoch milliseconds as a year-month-day string through timeFormat.
	 */
	public static String formatPhotoDate(long datatime) {
		return timeFormat(datatime, "yyyy-MM-dd");
	}
	
	/**
	 * 格式化时间
	 * 
	 * @param time
	 *            指定的时间
	 * @param timeFormat
	 *            时间格式(如：yyyy-MM-dd HH:mm:ss)
	 * @return 格式后的时间字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String timeFormat(Date time, String timeFormat) {
		SimpleDateFormat sf = new SimpleDateFormat(timeFormat, Locale.CHINA);
		return sf.format(time);
	}
	
	/**
	 * Uses the file's last-modified time; a missing path returns the fixed epoch-day string
	 * instead.
	 */
	public static String formatPhotoDate(String path) {
		File file = new File(path);
		if (file.exists()) {
			long time = file.lastModified();
			return formatPhotoDate(time);
		}

		return "1970-01-01";
	}
	
	/**
	 * Returns 1 when strDate1 is earlier than strDate2, -1 when it is later and 0 when equal,
	 * comparing year, then month, then day as integers. Example: year parts 5 and 3 give 5-3 > 0,
	 * so -1. An empty string, or either one failing RegexUtil.regexDate, also yields 0, so 0 does
	 * not prove equality.
	 */
	public static int compareDate(String strDate1,String strDate2){
		int nRet=0;
		String[] arrDate1=null;
		String[] arrDate2=null;
		if(!TextUtils.isEmpty(strDate1)&&!TextUtils.isEmpty(strDate2)){
			// The non-short-circuit & runs both regex checks whatever the first result.
			boolean bOK=(RegexUtil.regexDate(strDate2)&RegexUtil.regexDate(strDate1));
			if(bOK){
				arrDate1=strDate1.split("-");
				arrDate2=strDate2.split("-");
				nRet=Integer.parseInt(arrDate1[0])-Integer.parseInt(arrDate2[0]);
				if(nRet<0){
					nRet=1;
				}else if(nRet>0){
					nRet=-1;
				}else{
					nRet=Integer.parseInt(arrDate1[1])-Integer.parseInt(arrDate2[1]);
					if(nRet<0){
						nRet=1;
					}else if(nRet>0){
						nRet=-1;
					}else{
						nRet=Integer.parseInt(arrDate1[2])-Integer.parseInt(arrDate2[2]);
						if(nRet<0){
							nRet=1;
						}else if(nRet>0){
							nRet=-1;
						}else{
							nRet=0;
						}
					}
				}
			}
		}else{
			nRet=0;
		}
		return nRet;
	}
	
	/**
	 * Same ordering and return values as compareDate but with no regex check, so non-numeric or
	 * missing parts throw from parseInt or array indexing.
	 */
	public static int compareTime(String strTime1,String strTime2){
		int nRet=0;
		String[] arrTime1=null;
		String[] arrTime2=null;
		if(!TextUtils.isEmpty(strTime1)&&!TextUtils.isEmpty(strTime2)){
			arrTime1=strTime1.split("-");
			arrTime2=strTime2.split("-");
			nRet=Integer.parseInt(arrTime1[0])-Integer.parseInt(arrTime2[0]);
			if(nRet<0){
				nRet=1;
			}else if(nRet>0){
				nRet=-1;
			}else{
				nRet=Integer.parseInt(arrTime1[1])-Integer.parseInt(arrTime2[1]);
				if(nRet<0){
					nRet=1;
				}else if(nRet>0){
					nRet=-1;
				}else{
					nRet=Integer.parseInt(arrTime1[2])-Integer.parseInt(arrTime2[2]);
					if(nRet<0){
						nRet=1;
					}else if(nRet>0){
						nRet=-1;
					}else{
						nRet=0;
					}
				}
			}
		}else{
			nRet=0;
		}
		return nRet;
	}
	
	/**
	 * Keeps only the digit characters and parses them as yyyyMMddHHmmss, so separators in the
	 * input are ignored. Returns null on null input or any parse failure, since the exception is
	 * caught and printed.
	 */
	public static Long getLongFromString(String dateTime){
		Long longTime = null;
		try{
			StringBuffer strBuffer = new StringBuffer();
			char[] buffer = dateTime.toCharArray();
			for(int i=0; i<buffer.length; i++){
				if(Character.isDigit(buffer[i])){
					strBuffer.append(buffer[i]);
				}
			}
			String strTime = strBuffer.toString();
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(strTime));
			longTime = cal.getTimeInMillis();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return longTime;

	}
	
	/**
	 * True only when the text before the first space equals today's date as yyyy-MM-dd; input
	 * without a space gives false.
	 */
	public static boolean isToday(String date_time) {
		boolean bRet = false;
		String data_now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		if(!TextUtils.isEmpty(date_time) && date_time.contains(" ")){
			String[] arrTemp = date_time.split(" ");
			String date = arrTemp[0];
			bRet = date.equals(data_now);
		}
        return bRet;
    }
	public static boolean isYesterday(String date_time) {
		boolean bRet = false;
		// Subtracts exactly 24 hours from now; the product 86,400,000 fits in an int before the
		// cast.
		long mytime = System.currentTimeMillis() - (long)(1*24*3600*1000);
		String data_now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(mytime));
		if(!TextUtils.isEmpty(date_time) && date_time.contains(" ")){
			String[] arrTemp = date_time.split(" ");
			String date = arrTemp[0];
			bRet = date.equals(data_now);
		}
		return bRet;
	}
	
	/**
	 * 时间戳 ---> 00:00:00
	 */
	public static String transfomartTime(long time)
	{
    	// Zero or negative input returns all zeros.
    	if (time<=0)
    	{
    		return "00:00:00";
    	}else
    	{
        	// time is taken as seconds. Example: 3725 gives hour 1, then 3725 % 3600 = 125, so
        	// minute 2 and second 5, giving "01:02:05". Hours are not capped at 24 and may exceed
        	// two digits.
        	int hour = (int)((time / 60 / 60));  
            int minute = (int)(time % ( 60 *60) / 60);  
            int second = (int)(time % ( 60 *60) % 60 );  
            
            String strhour = hour<10?("0"+hour):(hour+"");
            String strminute = minute<10?("0"+minute):(minute+"");
            String strsecond = second<10?("0"+second):(second+"");
            return strhour+":"+strminute+":"+strsecond;
    	}
	}
	
	/**
	 * Treats duration as milliseconds and renders minutes:seconds, rounding the leftover
	 * milliseconds to the nearest second. Example: 125600 gives minute 2 and 5600 ms, which rounds
	 * to 6, so the result is "02:06". Minutes are not folded into hours.
	 */
	public static String timeParse(long duration) {
		int MIN = 60 * 1000;
        String time = "";

        long minute = duration / MIN;
        long seconds = duration % MIN;

        long second = Math.round((float) seconds / 1000);
        
        if(minute < 10)
        {
        	time += "0";
        }
        
        time += minute + ":";
        
        if( second < 10)
        {
        	time += "0";
        }

        time += second;
        
        return time;
    }
}

/*
 * Static helpers that turn epoch milliseconds into display strings in several patterns, and parse
 * a few patterns back into milliseconds. Most formatters return "---" for zero or negative times.
 * Each call builds a new SimpleDateFormat, which uses the device's default time zone and locale.
 * getFormatTime falls back to getDisplaytime for gaps under one second or of a day or more.
 * getDataTy trims the seconds through delatesec, and getDisplayXTime compares calendar days as
 * yyyyMMdd numbers.
 */
package com.dalteza.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtis {
	/**
	 * Durations in milliseconds; the int arithmetic stays within int range, since a day is
	 * 86,400,000.
	 */
	public static final long DAY = 24 * 3600 * 1000; 
    public static final long HOUR = 3600 * 1000; 
    public static final long MINUTE = 60 * 1000; 
    public static final long SCOND = 1000; 
	/*
	 * 精确到天
	 */
	public static String getSimpleDateFormat(long time){
		if(time<=0){
			return "---";
		}
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	Date now = new Date(time);
		return format.format(now);
    }
	public static String getSimpleDateFormat2(long time){
		
		if(time<=0){
			return "---";
		}
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	Date now = new Date(time);
		return format.format(now);
    }
	/*
	 * 精确到分钟
	 */
	public static String getDisplaytime(long time){
		if(time<=0){
			return "---";
		}
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    	Date now = new Date(time);
		return format.format(now);
    }
	
	
	/*
	 * 精确到天 小时
	 */
	public static String getFormatTime(long time){
    	long currentTime = System.currentTimeMillis();
		// The difference is absolute, so future times also read as "ago". The long division
		// truncates before Math.round, so 119,000 ms / 60,000 gives 1 minute.
		long tempTime = Math.abs(currentTime - time);
		// Gaps under one second, or of a day or more, fall to the else branch and show an absolute
		// yyyy/MM/dd HH:mm time.
		if(tempTime >= SCOND && tempTime < MINUTE)
			return(Math.round(tempTime/SCOND) + "秒钟前");
		else if(tempTime >= MINUTE && tempTime < HOUR)
			return(Math.round(tempTime/MINUTE) + "分钟前");
		else if(tempTime >= HOUR && tempTime < DAY)
			return(Math.round(tempTime/HOUR) + "小时前");
		else
			return(getDisplaytime(time));
    }
	
	/*
	 * 精确到秒
	 */
	public static String getAllDateTimeFormat(long time){
		if(time<=0){
			return "---";
		}
    	SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    	Date now = new Date(time);
		
		return format.format(now);
    }
	
	/*
	 * 精确到秒
	 */
	public static String getDateTimeFormat(long time){
		if(time<=0){
			return "---";
		}
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	Date now = new Date(time);
		
		return format.format(now);
    }
	public static String getDataTy(long time){
    	if(time<=0){
			return "---";
		}
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date now = new Date(time);
		return delatesec(format.format(now));
    }
	
	public static String getDataTy1(long time){
    	if(time<=0){
			return "---";
		}
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date now = new Date(time);
		return format.format(now);
    }
	public static String delatesec(String str){
		String mString="";
		// Input that TextUtil.isValidate rejects yields an empty string.
		if(TextUtil.isValidate(str)){
			if(str.indexOf(" ")!=-1){
				String[] s = str.split(" ");
				// Keeps the date and only the first five time characters, so a time part of
				// 13:45:07 becomes 13:45; shorter time parts are returned whole.
				if(s[1].length()>=5){
					
					mString=s[0]+" "+s[1].substring(0, 5);
				}else{
					mString=str;
				}
			}else{
				mString=str;
			}
		}
		return mString;
	}
	
	
	
	public static String getTime(String user_time) { 
		   // Returns null when parsing fails; on success the result is the epoch milliseconds as a
		   // decimal string.
		   String re_time = null; 
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日"); 
		   
		   Date d; 
		   
		   try { 
		    d = sdf.parse(user_time); 
		    re_time = String.valueOf(d.getTime()); 
		   } catch (ParseException e) { 
		    
		    e.printStackTrace(); 
		   } 
		   return re_time; 
		  } 
	public static String getDisplayXTime(String time){
		long nowtime = 0;
		long oldtime = 0;
		// Today's date comes out dash-separated, while the input is expected to be slash-separated
		// with a space before the time.
		String nowString = getDataTy1(System.currentTimeMillis());
		if(time.indexOf(" ")!=-1){
			String[] s = time.split(" ")[0].split("/");
			// Joining year, month and day digits gives a yyyyMMdd number, so two days in the same
			// month differ by exactly 1.
			String oldDay=s[0]+s[1]+s[2];
					oldtime=Long.parseLong(oldDay);
					
		}
		if(nowString.indexOf(" ")!=-1){
			String[] s = nowString.split(" ")[0].split("-");
			String nowDay=s[0]+s[1]+s[2];
			nowtime=Long.parseLong(nowDay);
		}
		// Without a space in the input, oldtime stays 0, the difference is neither 0 nor 1, and
		// the input is returned unchanged. Both labelled branches need at least five characters
		// after the space.
		if((nowtime-oldtime)==1){
			return "昨天"+time.split(" ")[1].substring(0, 5);
		}else if((nowtime-oldtime)==0){
			return "今天 "+time.split(" ")[1].substring(0, 5);
		}else{
			return time;
		}
	}
	
	/**
	 * Returns 0 when the text does not start with a yyyy/MM/dd HH:mm match. parse(String) ignores
	 * any text after the match.
	 */
	public static long getTimeC(String time){
		long timeC=0;
		Date da = null;
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		 try {
               da = format2.parse(time);
             timeC = da.getTime();
       } catch (ParseException e) {
               e.printStackTrace();
       }
		return timeC;
	}
	
	/**
	 * Same as getTimeC but for dash-separated dates; it also returns 0 on failure.
	 */
	public static long getTimeC1(String time){
		long timeC=0;
		Date da = null;
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 try {
               da = format2.parse(time);
             timeC = da.getTime();
       } catch (ParseException e) {
               e.printStackTrace();
       }
		return timeC;
	}
	
	public static String getMathNum(double d){
		// The pattern always gives six decimal places with optional integer digits, so 0.5 becomes
		// ".500000".
		DecimalFormat df=new DecimalFormat("###.000000");
		return df.format(d);
	}
	
}

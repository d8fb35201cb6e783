/*
 * Date helpers built from a leap-year test, month-length tables for walking forward month by
 * month, and parsers for "yyyy-MM-dd HH:mm:ss" strings. The parsers turn a past timestamp into a
 * relative-age label, a date-only string or a minute count. Every comparison is against the
 * current system time, so results change between calls. Each call creates its own
 * SimpleDateFormat.
 */
package com.yt.pcdd_android.tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;


public class DateUtil {
/**
 * Demonstration entry that runs date on a moment 150 days from now.
 */
public static void main(String[] args) {
Calendar c = Calendar.getInstance();
c.add(Calendar.DAY_OF_YEAR, 150);
Date d1 = c.getTime();
DateUtil dateUtil = new DateUtil();
dateUtil.date(d1);
}
public static boolean isLeapYear(int year) {
// Gregorian rule: 2000 is leap because it divides by 400, 1900 is not because it divides by 100
// only, and 2024 is leap.
return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
}
/**
 * Indexed by Calendar.MONTH, so index 0 is January. date switches between the two tables as it
 * crosses each year end.
 */
static int daysPerMonth[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
static int daysPerMonthLeap[] = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30,
31 };
// Splits the days from now until da into whole months and remaining days.
public void date(Date da) {
SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
long d1 = System.currentTimeMillis();
long d2 = da.getTime();
// Whole days truncated toward zero, so a target less than a day ahead gives 0 and a past target
// gives a negative count.
long day = (d2 - d1) / (24 * 60 * 60 * 1000);
Calendar c = Calendar.getInstance();
int year = c.get(Calendar.YEAR);
int month = c.get(Calendar.MONTH);
int date = c.get(Calendar.DATE);
boolean b = isLeapYear(year);
int dd[];
if (b == false) {
dd = daysPerMonth;
} else {
dd = daysPerMonthLeap;
}
long d = 0;
int mm = 0;
int i = month;
while (true) {
if (i == dd.length) {
i = 0;
year++;
b = isLeapYear(year);
if (b == false) {
dd = daysPerMonth;
} else {
dd = daysPerMonthLeap;
}
}
// Starting in January with day 40, January's 31 days are used up (mm becomes 1 and day becomes 9).
// Then 9 is below February's length, so d becomes 9.
if (day >= dd[i]) {
mm++;
day = day - dd[i];
} else {
d = day;
break;
}
i++;
}
}


	  
 /**
  * Parses str1 and labels how long ago it was, using the largest nonzero unit among 365-day years,
  * 30-day months, days, hours and minutes. A time at or after now gives the zero-minutes label.
  */
 public static  String getDistanceTime(String str1) {

     DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     Date two ;
   
       
    
     two = new Date() ;
      long time1 = 0;
      long time2 = 0;
     try {
         
       Date one = df.parse(str1);
       time1 = one.getTime();
       time2 = two.getTime();
                if(time1>=time2){
                	return "0分钟前";
                }
                 
       } catch (ParseException e) {
        // On a parse failure both times stay 0, so diff is 0 and the method falls through to the
        // zero-minutes label.
        e.printStackTrace();
       }
     long diff ;
     diff = time2 - time1;
     long days = diff/ (1000 * 60 * 60 * 24)/365;
     if(days>0){
     	return days+"年前";
     }
     days = diff/ (1000 * 60 * 60 * 24)/30;
     if(days>0){
     	return days+"月前";
     }
     days = diff/ (1000 * 60 * 60 * 24);
     if(days>0){
     	return days+"天前";
     }
     // This line is reached only when days is 0, so the value is the whole-hour count: 5 h 10 min
     // gives 5.
     long hours = diff/ (1000 * 60 * 60 )-24*days;
     if(hours>0 ){
    	 return hours+"小时前";
     }
     long min = diff/ (1000 * 60 )-days*24*60 -hours*60;
     if(min > 0){
    	 return min+"分钟前" ;
     }
     return "0分钟前" ;
     }
 
 /**
  * Reformats a full timestamp string to its year-month-day part. Any failure yields an empty
  * string.
  */
 public static String getDateFormat(String time){
	 String timeString = "" ;
	 try {
		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 Date oldDate = df.parse(time) ;
		 
		  DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		 
		  timeString = df2.format(oldDate) ;
	}catch(Exception e){
		
	}
	 
	 return timeString ;
 }
 
 /**
  * Returns the whole minutes elapsed since str1. It gives 0 for a future time, for a time less
  * than a minute ago, or for an unparsable string, because both times then stay 0.
  */
 public static  long getMinute(String str1) {

     DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     Date two ;
   
       
    
     two = new Date() ;
      long time1 = 0;
      long time2 = 0;
     try {
         
       Date one = df.parse(str1);
       time1 = one.getTime();
       time2 = two.getTime();
                if(time1>=time2){
                	return 0;
                }
                 
       } catch (ParseException e) {
        e.printStackTrace();
       }
     long diff ;
     diff = time2 - time1;
  
     long min = diff/ (1000 * 60 );
     if(min > 0){
     	return min ;
     }
     
     return 0 ;
     }
}

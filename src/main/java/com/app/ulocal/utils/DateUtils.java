/*
 * Date helpers on a lazily created singleton. They cover parsing of UTC strings, conversion
 * between dates and strings with explicit zones, relative "ago" labels, and the device's UTC
 * offset as "+hh:mm". Parse failures are logged and yield null instead of throwing. Several
 * methods set the zone on the SimpleDateFormat the caller passes, so that object keeps the new
 * zone after the call.
 */
package com.app.ulocal.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.app.ulocal.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	private static DateUtils instance = null;
	/**
	 * The pattern used by dateFromUTCString; being a public non-final field, a change here affects
	 * every later parse.
	 */
	public String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	protected DateUtils() {
	}
	public static DateUtils getInstance() {
		if(instance == null) {
			instance = new DateUtils();
		}
		return instance;
	}

	public Date dateFromUTCLong(long date)
	{
		return null;
	}
	/**
	 * Interprets the text as UTC wall-clock time; returns null when it does not match the pattern.
	 */
	public Date dateFromUTCString(String dateStr) {

		Date date = null;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(UTC_DATE_FORMAT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			date = dateFormat.parse(dateStr);
			
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.debug("Parsing Faied : "+e); 
		}
		
		return date;
	}


	public Date dateFromString(String dateStr, SimpleDateFormat dateFormat){
		
		Date date = null;
		
		try {
			
			date = dateFormat.parse(dateStr);
			
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.debug("Parsing Faied : "+e); 
		}
		
		return date;
	}
	
	/**
	 * An unknown zone ID makes TimeZone.getTimeZone fall back to GMT rather than fail.
	 */
	public Date dateFromString(String dateStr,String dateFormatStr,String timezone)
	{

			SimpleDateFormat dateFormat = getDateFormatFromString(dateFormatStr);
			dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			return dateFromString(dateStr, dateFormat);
	}
	
	
	/**
	 * Changes the zone of the caller's format object, which keeps that zone afterwards.
	 */
	public String fromDate(Date date,String timezone, SimpleDateFormat dateFormat)
	{
		dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
		
		return dateFormat.format(date);
	}
	
	public String dateWithClientTimezone(Date date,SimpleDateFormat dateFormat)
	{
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}

	public SimpleDateFormat getDateFormatFromString(String dateFormatStr)
	{
		return new SimpleDateFormat(dateFormatStr);
	}
	
	/**
	 * Any exception, such as a null date, is swallowed and yields null.
	 */
	public String getFormattedDate(Date date,SimpleDateFormat dateFormat)
	{
		String dateStr = null;
		try{
			
			dateStr = dateFormat.format(date);
		}
		catch(Exception e){  }
		return dateStr;
	}

	/**
	 * Days come from integer division of the elapsed milliseconds by 24 hours. Buckets: 1–6 days,
	 * 7–29 as weeks (diff/7), 30–359 as months (diff/30), 360 and more as years (diff/360). So 45
	 * days gives "1" month and 400 days gives "1" year; a future timestamp falls into the
	 * time-of-day branch.
	 */
	public String getTimeDiffrenceInString(Context context, long timestampMillis) {
		String formattedDate = null;
		long timeDifference =  System.currentTimeMillis()-timestampMillis;
		
		Logger.debug("Time Current Time "+ System.currentTimeMillis());

		long diffDays = timeDifference / (24 * 60 * 60 * 1000);
		Logger.debug("Time diffDays "+ diffDays);
		if(diffDays>=1)
		{
			if(diffDays>=1 && diffDays<7)
			{
				if(diffDays==1)
				{
					formattedDate = diffDays+" "+context.getResources().getString(R.string.day_ago);
				}
				else
				{
					formattedDate = diffDays+" "+context.getResources().getString(R.string.days_ago);
				}

			}
			else if(diffDays>=7 && diffDays<30)
			{
				int counter  = (int) (diffDays/7);
				if(counter==1)
				{
					formattedDate = counter+" "+context.getResources().getString(R.string.week_ago);
				}
				else
				{
					formattedDate = counter+" "+context.getResources().getString(R.string.weeks_ago);
				}
			}
			else if(diffDays>=30 && diffDays<360)
			{
				int counter  = (int) (diffDays/30);
				if(counter==1)
				{
					formattedDate = counter+" "+context.getResources().getString(R.string.month_ago);
				}
				else
				{
					formattedDate = counter+" "+context.getResources().getString(R.string.months_ago);
				}
			}
			else if(diffDays>=360)
			{
				int counter  = (int) (diffDays/360);

				if(counter==1)
				{
					formattedDate = counter+" "+context.getResources().getString(R.string.year_ago);
				}
				else
				{
					formattedDate = counter+" "+context.getResources().getString(R.string.years_ago);
				}
			}
		}
		else
		{
			// Less than a day ago: show the time of day
			SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestampMillis);
			formattedDate = dateFormat.format(calendar.getTime());
		}

		Logger.debug("Time stamp-->" + timestampMillis);
		return formattedDate;
	}

	public String getTimeZone() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		// The format uses the device's default zone, not the GMT calendar, so "Z" yields the
		// device's own offset, e.g. "-0800" becomes "-08:00".
		SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
		String localTime = dateFormat.format(currentLocalTime);
		Logger.debug("Timezone "+localTime);
		// Turns an offset like "+0530" into "+05:30"
		String timeZone = localTime.substring(0, 3)+":"+localTime.substring(3);
		Logger.debug("Timezone "+timeZone);
		return timeZone;
	}

}

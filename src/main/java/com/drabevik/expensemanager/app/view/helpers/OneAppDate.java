/*
 * Holds a calendar date as a day of month, a zero-based month (the same numbering as
 * Calendar.MONTH) and a year, plus the week of month and week of year for that date. The week
 * numbers come from a default-locale Calendar, so the locale's week rules shape them. The
 * constructor and init fill every field from the current date. update sets the date and recomputes
 * both week numbers. The chained setters change only the one field they name. The date can be
 * formatted for display, as digits only, or with dashes, and compared with another date through
 * Calendar millisecond values.
 */
package com.drabevik.expensemanager.app.view.helpers;

import java.util.Calendar;
import java.util.Locale;

public class OneAppDate {
	/**
	 * Result of compare; Undetermined is returned only when the other date is null.
	 */
	public enum ComparisonResult {
		Undetermined,
		Greater,
		Equal,
		Lesser
	};
	
	private int dayOfMonth;
	private int month;
	private int year;
	private int weekOfMonth;
	private int weekOfYear;
	
	public OneAppDate() {
		init();
	}
	
	/**
	 * Every field comes from one Calendar snapshot, so the week numbers always match the stored
	 * day, month and year.
	 */
	public void init() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		weekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
		weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * The week numbers come from a fresh Calendar at the current time with the three date fields
	 * overwritten, so they follow the default locale's first-day-of-week rules.
	 */
	public void update(int dayOfMonth, int month, int year) {
		this.dayOfMonth = dayOfMonth;
		this.month = month;
		this.year = year;
		
		Calendar c = Calendar.getInstance(Locale.getDefault());
		
		c.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);
		c.set(Calendar.MONTH, this.month);
		c.set(Calendar.YEAR, this.year);
		
		weekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
		weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
	}
	
	@Override
	public String toString() {
		return VMHelper.getLocaleFormattedDate(dayOfMonth, month, year);
	}
	
	/**
	 * The month is stored zero-based, so month 0 is written as "01", and each part is zero-padded,
	 * so these strings sort in date order for four-digit years.
	 */
	public String toNumberRepresentation() {
		return String.format("%04d%02d%02d", year, month + 1, dayOfMonth);
	}
	
	public String toDateRepresentation() {
		return String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	/**
	 * The setters change only their own field and leave weekOfMonth and weekOfYear stale; use
	 * update to keep the week numbers in step.
	 */
	public OneAppDate setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
		return this;
	}

	public int getMonth() {
		return month;
	}

	public OneAppDate setMonth(int month) {
		this.month = month;
		return this;
	}

	public int getYear() {
		return year;
	}

	public OneAppDate setYear(int year) {
		this.year = year;
		return this;
	}

	public int getWeekOfMonth() {
		return weekOfMonth;
	}

	protected void setWeekOfMonth(int weekOfMonth) {
		this.weekOfMonth = weekOfMonth;
	}

	public int getWeekOfYear() {
		return weekOfYear;
	}

	protected void setWeekOfYear(int weekOfYear) {
		this.weekOfYear = weekOfYear;
	}
	
	/**
	 * Both dates are turned into milliseconds on calendars that share one time of day, so only the
	 * date fields decide the result; Lesser means this date is earlier than other.
	 */
	public ComparisonResult compare(final OneAppDate other) {
		ComparisonResult result = ComparisonResult.Undetermined;

		if (other == null) {
			result = ComparisonResult.Undetermined;
		} else {
			Calendar currDate = Calendar.getInstance(Locale.getDefault());
			currDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			currDate.set(Calendar.MONTH, month);
			currDate.set(Calendar.YEAR, year);
			
			// A copy of the first calendar, so both keep the same time of day.
			Calendar otherDate = (Calendar) currDate.clone();
			otherDate.set(Calendar.DAY_OF_MONTH, other.dayOfMonth);
			otherDate.set(Calendar.MONTH, other.month);
			otherDate.set(Calendar.YEAR, other.year);
			
			long currMillis = currDate.getTimeInMillis();
			long otherMillis = otherDate.getTimeInMillis();
			
			result = currMillis == otherMillis ? ComparisonResult.Equal :
				currMillis < otherMillis ? ComparisonResult.Lesser : ComparisonResult.Greater;
		}
		
		return result;
	}
}

/*
 * Formats numbers with US grouping separators, and turns a count of seconds into an
 * hours:minutes:seconds string by way of Joda LocalTime.
 */
package net.zalvotix.androidresub.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.LocalTime;

public class NumberUtils {

	private static NumberFormat   formatter  =  NumberFormat.getNumberInstance(Locale.US) ;
	/**
	 * Always prints two decimals, so 1234 becomes "1,234.00".
	 */
	private static DecimalFormat   formatterD = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * No fraction digits, so 1234567 becomes "1,234,567".
	 */
	private static DecimalFormat   formatter2 = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));

	public static String commaSeparatedNumber(long Number){
		return formatter.format(Number);
	}
	public static String commaSeparatedNumberWithDecimal(long Number){
		return formatterD.format(Number);
	}
	public static String commaSeparatedNumberWithDecimalV2(long Number){
		return formatter2.format(Number);
	}

	public static String secondsToReadable(long seconds){
		LocalTime time = LocalTime.fromMillisOfDay(seconds * 1000L);
		String timeText = time.toString(); // will be "13:45:00.000"
		// Drops the trailing milliseconds part, so 3725 seconds gives "01:02:05.000", which is
		// trimmed to "01:02:05".
		timeText = timeText.substring(0, timeText.length()-4);
		return timeText;
	}

}

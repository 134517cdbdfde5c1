package com.zallevia.touch.android.utils;

import android.content.Context;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @description Classe utilitaire pour le traitement des dates / heures
 *
 */
public class DateUtils {

  /** Simple date formatter '30/10/2012' */
  public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
  /** Simple date time formatter '30/10/2012 14:25' */
  public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH':'mm", Locale.getDefault());
  /** Simple hour formatter '14:25' */
  public static SimpleDateFormat simpleHourFormat = new SimpleDateFormat("HH':'mm", Locale.getDefault());
  /** Hour formatter '14:25' forcé en UTC */
  public static SimpleDateFormat simpleHourFormatWithoutTimeZone = new SimpleDateFormat("HH':'mm", Locale.getDefault());
  /** Hour formatter avec fuseau horaire '14:25+0000' */
  public static SimpleDateFormat simpleHourFormatTimeZone;
  static {
    // Création des parsers
    simpleHourFormatWithoutTimeZone.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Unlike the other formatters, this one takes the offset from the parsed text, such as
    // "14:25+0000", rather than from the device time zone.
    simpleHourFormatTimeZone = new SimpleDateFormat("HH':'mmZ");
  }

  /** Milliseconds in a minute */
  public static final int MILLISECONDS_IN_A_MINUTE = 1000 * 60;
  /** Milliseconds in an hour */
  public static final int MILLISECONDS_IN_AN_HOUR = 1000 * 60 * 60;
  /** Milliseconds in a seconds */
  public static final int MILLISECONDS_IN_A_SECOND = 1000;

  /** Nombre de minutes dans une heure */
  public static final int MINUTES_IN_AN_HOUR = 60;

  /** Nombre de secondes dans une minute */
  public static final int SECONDS_IN_A_MINUTE = 60;
  
  /** Nombre de secondes dans une heure */
  public static final int SECONDS_IN_AN_HOUR = 60 * 60;

  /** Une minute en fraction décimale d'heure  (0.016666666666)*/
  public static final Double ONE_MINUTE_IN_DECIMAL_HOUR = 1d/60d;

  /**
   * 86400 seconds.
   */
  public static final int SECONDS_PER_DAY = 60 * 60 * 24;

  public static final int SECONDS_PER_HOUR = 60 * 60;

  public static final int SECONDS_PER_MINUTE = 60;
  
  /**
   * Convertir une date au format dd/MM/yyyy
   * @param date date à convertir (soit '30/10/2012')
   */
  public static String convertCalendarToDateStringFormatted(Calendar date) {
    return simpleDateFormat.format(date.getTime());
  }
  
  /**
   * Convertir une heure au format HH:mm
   * @param date date contenant l'heure à convertir soit '14:25'
   */
  public static String convertCalendarToHourStringFormatted(Calendar date) {
    return simpleHourFormat.format(date.getTime());
  }

  /** Retourner une présentation lisible d'une date (millis) sans l'heure ni les minutes. */
  public static String dateWithoutHours(Long l, Context context) {
  	String s = "";
  	
  	// A value of 0 counts as absent, just like null, so the epoch itself is never displayed.
  	if ((l == null) || (l == 0)) {
  		return s;
  	}
  	
		Calendar lCal = GregorianCalendar.getInstance();
		lCal.setTimeInMillis(l);
		
		// The pattern follows the device's date settings, so the output is not always dd/MM/yyyy.
		final java.text.DateFormat dateFormatAndroid = android.text.format.DateFormat.getDateFormat(context);
		s = dateFormatAndroid.format(lCal.getTime()); // DD/MM/YYYY ...
  	
  	return s;
  }
  
  /**
   * Retourner une présentation lisible d'une date (millis) circonscrite aux hh:mm.
   * @param l valeur à convertir
   * @param context contexte d'exécution
   * @return dateCourte avec hh:mm
   */
  public static String dateHours(Long l, Context context) {
  	String s = "";
  	
  	if ((l == null) || (l == 0)) {
  		return s;
  	}
  	
		Calendar lCal = GregorianCalendar.getInstance();
		lCal.setTimeInMillis(l);
		
		// The pattern follows the device's 12/24-hour setting, so "14:25" may come out as "2:25
		// PM".
		final java.text.DateFormat dateFormatAndroid = android.text.format.DateFormat.getTimeFormat(context);
		s = dateFormatAndroid.format(lCal.getTime()); // hh:mm ...
  	
  	return s;
  }
    
  /** Retourner une présentation lisible d'une date (millis). */
  public static String dateTime(Long l) {
  	String s = "";
  	
  	if ((l == null) || (l == 0)) {
  		return s;
  	}
  	
		Calendar lCal = GregorianCalendar.getInstance();
		lCal.setTimeInMillis(l);
		
		// The application instance stands in for a caller context, so this works from code that
		// has none.
		Context context = TouchApplication.getInstance(); // DateFormat a besoin d'un contexte
		final java.text.DateFormat dateFormatAndroid = android.text.format.DateFormat.getDateFormat(context);
		final java.text.DateFormat timeFormatAndroid = android.text.format.DateFormat.getTimeFormat(context);
		s = dateFormatAndroid.format(lCal.getTime()) + " " + timeFormatAndroid.format(lCal.getTime()); // DD/MM/YYYY ...
  	return s;
  }
  
  /**
   * Retourner une date au format simple (dd/MM/yyyy HH:mm).
   * @param month Mois à convertir
   * @param year Année à convertir
   * @param day Jour à convertir
   * @param hourOfDay Heure à convertir
   * @param minute Minutes à convertir
   */
  public static String simpleDate(int month, int year, int day, int hourOfDay, int minute) {
    // The month is 0-based as in Calendar (0 = January), and the arguments come in the order
    // month, year, day, which differs from the constructor's order.
    GregorianCalendar lCal = new GregorianCalendar(year, month, day, hourOfDay, minute);
    // Conversion en String
    DateFormat simpleDateFormat = dateTimeFormat;
    return simpleDateFormat.format(lCal.getTime());
  }
  
	/**
	 * Retourner une date au format simple (dd/MM/yyyy).
	 * 
	 * @param l valeur au format millisecondes
	 */
  public static String simpleDate(Long l) {
		// Passage en Calendar
		Calendar lCal = GregorianCalendar.getInstance();
		// Unboxing requires l to be non-null.
		lCal.setTimeInMillis(l);
		// Conversion en String
		DateFormat simpleDateFormat = DateUtils.simpleDateFormat;
		return simpleDateFormat.format(lCal.getTime());
	}
	
  public static String fromSimpleDateFormatToAndroidFormatWithoutHours(String simpleFormatDate, Context ctx) {
  	// Null, empty or unparseable input all give null.
  	String result = null;
  	if ((simpleFormatDate != null) && (simpleFormatDate.length() > 0)) {
  		try {
				result = dateWithoutHours(simpleDateFormat.parse(simpleFormatDate).getTime(), ctx);
			} catch (ParseException e) {
				Log.e("CARLTouch", "La conversion de la date a échoué", e);
			}
    }
  	return result;
  }
  
  /**
   * Retourner une date depuis le format simple dd/MM/yyyy HH:mm.
   * @param date Date à convertir (Soit '30/10/2012 14:25')
   * @return Date en long
   */
  public static Long stringToSimpleDate(String date) {
    // Null or empty input, and text that fails to parse, give null. The text must include the
    // hour; "30/10/2012" alone does not match.
    Long result = null;
    if ((date != null) && (date.length() > 0)) {
      try {
        result = dateTimeFormat.parse(date).getTime();
      } catch (ParseException e) {
				Log.e("CARLTouch", "La conversion de la date a échoué", e);
      }
    }
    return result;
  }
  
  /**
   * Retourner une date depuis le format simple dd/MM/yyyy 00:00.
   * @param date Date à convertir (Soit '30/10/2012')
   * @return Date en long
   */
  public static Long stringToSimpleDateWithoutHours(String date) {
    Long result = null;
    if ((date != null) && (date.length() > 0)) {
      try {
        result = simpleDateFormat.parse(date).getTime();
      } catch (ParseException e) {
				Log.e("CARLTouch", "La conversion de la date a échoué", e);
      }
    }
    return result;
  }
  
  /** Vérifie que la date passée en paramètre est inférieure à aujourd'hui. */
  public static boolean isPreviousDate(String mEditTextFormatDate) {
  	// Input that does not parse as dd/MM/yyyy HH:mm is not treated as a previous date.
  	boolean result = false;
  	if ((mEditTextFormatDate != null) && (mEditTextFormatDate.length() > 0)) {
  		// Comparer la date avec aujourd'hui maintenant
  		Calendar today = GregorianCalendar.getInstance();
  		// Both sides are truncated to the hour, not the day. An event earlier in the current hour
  		// is therefore not previous, while one from an earlier hour today is.
  		today.set(Calendar.MINUTE, 0);
  		today.set(Calendar.MILLISECOND, 0);
  		today.set(Calendar.SECOND, 0);
  		Date dTodayDay = today.getTime();
  		// Comparer l'Event Time
  		Long eventTime = stringToSimpleDate(mEditTextFormatDate);
  		if (eventTime == null) {
  			return result;
  		}
  		// Enlever les minutes et les secondes
  		today.setTimeInMillis(eventTime);
  		today.set(Calendar.MINUTE, 0);
  		today.set(Calendar.MILLISECOND, 0);
  		today.set(Calendar.SECOND, 0);
  		Date dEventTime = today.getTime();
			if (dEventTime.before(dTodayDay)) { // Date antérieure
				result = true;
			}
  	}
  	return result;
  }
  
  /**
   * Compares to the minute, since seconds are dropped as well as millis. Two nulls are equal, and
   * a single null is never equal.
   */
  public static boolean sameDateWithoutMillis(Long date1, Long date2) {
  	if ((date1 != null) && (date2 != null)) {
  		Calendar today = GregorianCalendar.getInstance();
  		// Comparer les dates sans les secondes ni les millis
  		today.setTimeInMillis(date1);
  		today.set(Calendar.MILLISECOND, 0);
  		today.set(Calendar.SECOND, 0);
  		long gDate1 = today.getTimeInMillis();
  		today.setTimeInMillis(date2);
  		today.set(Calendar.MILLISECOND, 0);
  		today.set(Calendar.SECOND, 0);
  		long gDate2 = today.getTimeInMillis();
  		return gDate1 == gDate2;
  	} else if (date1 == null && date2 == null) {
  		return true;
  	}
  	return false;
  }
  
  /**
   * Retourner une heure depuis le format UTC.
   * @param date Heure UTC à convertir (Soit '14:25')
   * @return Date en long
   */
  public static Long stringUTCToSimpleHour(String date) {
    // Null, empty or unparseable input returns the current time rather than null.
    Long result = System.currentTimeMillis();
    if ((date != null) && (date.length() > 0)) {
    	// Parsing de l'heure en informant la timezone à UTC +0000
      try {
        // Appending "+0000" makes the text read as UTC whatever the device zone is. Unset date
        // fields default to 1 Jan 1970, so "14:25" gives 51900000.
        result = simpleHourFormatTimeZone.parse(date + "+0000").getTime();
      } catch (ParseException e) {
				Log.e("CARLTouch", "La conversion de la date a échoué", e);
      }
    }
    return result;
  }
  
  public static Long stringTimeZonedToSimpleHour(String date) {
    Long result = System.currentTimeMillis();
    if ((date != null) && (date.length() > 0)) {
      try {
        // Parsed in the device's default zone, so the same text yields a different millis value in
        // each zone.
        result = simpleHourFormat.parse(date).getTime();
      } catch (ParseException e) {
				Log.e("CARLTouch", "La conversion de la date a échoué", e);
      }
    }
    return result;
  }
  
	/**
	 * Retourne la durée sous la forme hh:mm à partir d'une valeur en décimal.
	 * 
	 * @param d valeur à convertir soit 8,25 (8 heures, 15 minutes)
	 * 
	 * @return durée au format hh:mm soit 08:15.
	 */
  public static String duration(Double d) {
		return duration(d, ":", true, "", true);
  }
  
  /** Retourner la duree d'une offre sous forme de chaine à partir d'un nombre d'heures décimal */
  public static String duration(Double d, String hourSep, boolean hourPad0, String minSep, boolean minPad0) {
  	String s;
		if (d == null) {
			s = "";
    }
    else {
		  // Rounds to the nearest minute, which can carry into the hour. For example, 8.25 gives
		  // 495, which becomes "08:15", and 8.999 gives 540, which becomes "09:00".
		  int i = (int)Math.round(60 * d);
			int h = i / 60; // Heures
    	i = i % 60; // Minutes
    	StringBuilder buf = new StringBuilder(5);
    	// Only hours below 10 are padded. Durations of 100 hours or more take three digits.
    	if (hourPad0 && (h < 10)) { // Compléter par un 0 ?
    		buf.append("0");
    	}
    	buf.append(h);
    	buf.append(hourSep);
    	if (minPad0 && (i < 10)) { // Compléter par un 0 ?
    		buf.append("0");
    	}
    	buf.append(i);
    	buf.append(minSep);
    	s = buf.toString();
    }
  	return s;
  }
  
	/**
	 * Retourner le temps écoulé entre un évènement et now.
	 * @param l date de l'évènement en millisecondes
	 * @param now date courante en millisecondes
	 */
	public static String timeFromNow(Context c, Long l, long now) {
		// A null event time counts as 0 seconds elapsed.
		long nbSeconds = 0;
		if (l != null) {
			nbSeconds = (now - l) / 1000;
		}
		// Future events are clamped to "0 seconds" instead of going negative.
		if (nbSeconds < 0) {
			Log.w("CARLTouch", "Affichage d'une date d'un évènement dans le futur !");
			nbSeconds = 0;
		}
		
		String s = ""; 
		if (nbSeconds < 60) { // Temps écoulé inférieur à 1 minute
			s = Long.toString(nbSeconds) + Prefs.label(R.string.delay_suffix_seconds);
		}
		else if (nbSeconds < SECONDS_PER_HOUR) { // Temps écoulé inférieur à 1 heure
			s = Long.toString(nbSeconds / 60) + Prefs.label(R.string.delay_suffix_minutes);
		} else if (nbSeconds < SECONDS_PER_DAY) { // Temps écoulé inférieur à 1 jour
			s = Long.toString(nbSeconds / 60 / 60) + Prefs.label(R.string.delay_suffix_hours);
		} else if (nbSeconds / SECONDS_PER_DAY <= 10) { // Temps écoulé d'au plus 10 jours
			s = Long.toString(nbSeconds / 60 / 60 / 24) + Prefs.label(R.string.delay_suffix_days);
		} else {
			if (l != null) {
				s = simpleDate(l);
			}
		}
		
		return s;
	}

	/** Retourner la duree d'une offre sous forme de chaine à partir d'un nombre de minutes d */
  public static String durationMin(Double d) {
  	String s;
		if (d == null) {
			s = "";
    }
    else {
      BigDecimal bigDec = new BigDecimal(d);
    	// Integer hours of a minute count; 135 gives h = 2, and line 373 gives i = 15, so the
    	// result is "02:15".
    	int h = bigDec.divide(BigDecimal.valueOf(60), 1).intValue();
    	int i = d.intValue() % 60;
	    StringBuilder buf = new StringBuilder(5);
    	if (h < 10) {
    		buf.append("0");
    	}
    	buf.append(h);
    	buf.append(":");
    	if (i < 10) {
    		buf.append("0");
    	}
    	buf.append(i);
    	s = buf.toString();	      
    }
  	return s;
  }
  	
	/**
	 * Retourner un objet <CODE>Calendar</CODE> à la date d'aujourd'hui dont la TimeZOne est
	 * <code>UTC</code>.
	 */
  public static Calendar getCalendarUTC() {
		// Only the field view is in UTC; the instant stays the current moment.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		return calendar;
	}
  
  public static Long decimalHourToMillisecondes(Double d) {
  	// 1.5 hours gives 5400000 ms.
  	return d == null ? null : Math.round(d * 60d * 60d * 1000d);
  }
  
  /**
   * Retourne la première date non nulle fournie en entrée,
   * sinon l'heure du téléphone.
   */
  public static Long firstNotNullOrCurrentTime(Long... timestamps) {
  	// An empty argument list falls through to the current time.
  	for (Long t : timestamps) {
  		if (t != null) {
  			return t;
  		}
  	}
  	return System.currentTimeMillis();
  }
  
  /**
	 * Convertir une durée en fraction décimale d'une heure
	 * (ex 80 secondes, (1min20s) donne 0.022)
	 * @param d durée exprimée en millisecondes
	 */
	public static Double millisecondsToDecimalHour(Long d) {
		Double dd;
		if (d == null) {
			dd = null;
		}
		else {
			// Sub-second millis are dropped. For example, 80000 ms gives 80 s, which becomes 0 h
			// plus 80/3600, about 0.022.
			long nbSeconds = d / 1000;
      final int hours = (int) nbSeconds / SECONDS_PER_HOUR;
      nbSeconds -= hours * SECONDS_PER_HOUR;
      Double minutesDecimalHour = (double)nbSeconds / (double)SECONDS_PER_HOUR;
      dd = (double)hours + minutesDecimalHour;
		}
		return dd;
	}
  
  public static long timeToMilliseconds(int hour, int minute) {
    // The sum is int arithmetic widened only on return, so it stays correct while the total fits
    // in an int, which is up to 596 hours.
    return hour * MILLISECONDS_IN_AN_HOUR + minute * MILLISECONDS_IN_A_MINUTE;
  }
}

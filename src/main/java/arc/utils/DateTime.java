package arc.utils;

import app.upload.Clock;
import app.upload.DateComparator;
import app.upload.LocaleContext;
import app.upload.NumberUtils;
import arc.dtype.Fuzzy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * A date together with whether it is known at day or second precision, plus helpers for
 * parsing and formatting dates.
 */
public class DateTime implements Comparable {

    private Date date;

    private boolean dayPrecision;

    private boolean secondPrecision;


    /**
     * Create a new DateTime instance - a wrapper for a Date, with information about its
     * precision.
     * @param date The base date wrapped.
     * @param dayPrecision Whether the date was known at day granularity.
     * @param secondPrecision Whether the date was known at second granularity.
     */
    public DateTime( Date date, boolean dayPrecision, boolean secondPrecision )
    {
      this.date = date;
      this.dayPrecision = dayPrecision;
      this.secondPrecision = secondPrecision;
    }


    /**
     * Compares by the wrapped Date. When this date is not before the other, the plain date
     * comparison is returned.
     */
    @Override
    public int compareTo( Object o ){

      DateTime dt2 = (DateTime)o;

      Date date2 = dt2.getDate();
      int c = this.getDate().compareTo( date2 );
      if( c >= 0 ){
        return c;
      }

      // When this date is earlier, a DateTime flagged with day precision compares equal to any
      // date up to one day later. Without second precision, the window is one second.
      if( isDayPrecision() ){

        if( nextDay().compareTo( date2 ) < 0 ){
          return -1;
        }
        return 0;
      }

      if( !isSecondPrecision() ){

        if( nextSecond().compareTo( date2 ) < 0 ){

          return -1;
        }
        return 0;
      }
      return -1;
    }


    public Date getDate(){
      return date;
    }


    public boolean isDayPrecision(){
      return dayPrecision;
    }


    public boolean isSecondPrecision(){
      return secondPrecision;
    }


    public Date nextDay(){

      Calendar c = Calendar.getInstance();
      c.setTime( getDate() );

      c.add( Calendar.DAY_OF_YEAR, 1 );

      return c.getTime();
    }


    public Date nextSecond(){

      Calendar c = Calendar.getInstance();
      c.setTime( getDate() );

      c.add( Calendar.SECOND, 1 );

      return c.getTime();
    }




    /**
     * Parses a date with time and seconds. Besides the "dd-MMM-yyyy HH:mm:ss" form, the words
     * "now", "today" and "epoch", a number of milliseconds and relative forms such as
     * "now+5min" are accepted.
     * @param text, a date to parse, as a String.
     * @param timeZone, the timezone that the parsed date is to be considered within.
     * @return the date-time that was parsed from the text. If it cannot be parsed for some reason,
     *         a ParseException is thrown.
     */
    public static Date parseDate( String text, TimeZone timeZone ) throws ParseException {
        // Requires a time with seconds, and a two-digit-year pattern unless the text contains a
        // ".".
        return parseDate( text, timeZone, true,  // withTime?
        true ); // withSeconds?
    }


    /*
     * Determine whether the supplied date string should have a time-part. If the hint is
     * maybe or unknown, a time is assumed when the string contains a space.
     */
    public static boolean hasTimeComponent( String dateString, Fuzzy withTime ){

      // With no firm hint, a space in the text is taken to mean that a time part follows the date.
      if( withTime.maybeOrUnknown() ){

        if( dateString.indexOf( ' ' ) == -1 ){
          return false;
        }
        return true;
      }

      // the user has expressly stated the dateString is one thing or another

      return withTime.yes();
    }


    /**
     * Parses a date, deciding from the hint (and the text) whether a time part is expected.
     */
    public static Date parseDate( String dateString, TimeZone timeZone, Fuzzy withTime, boolean withSeconds, boolean fullYear ) throws ParseException
    {
        return parseDate( dateString, timeZone, hasTimeComponent( dateString, withTime ), withSeconds, fullYear );
    }


    public static Date parseDate( String text, TimeZone timeZone, boolean withTime, boolean withSeconds ) throws ParseException {
        return parseDate( text, timeZone, withTime, withSeconds, false );
    }


    /**
     * Parses with the current locale first, then falls back to English.
     */
    public static Date parseDate( String text, TimeZone timeZone, boolean withTime, boolean withSeconds, boolean fullYear ) throws ParseException
    {
      // The error from the current-locale attempt is the one rethrown. The English failure is
      // discarded.
      try
      {
        return parseDate( text, timeZone, withTime, withSeconds, fullYear, LocaleContext.getLocale() );
      }
      catch( Throwable t )
      {
        try
        {
          return parseDate( text, timeZone, withTime, withSeconds, fullYear, Locale.ENGLISH );
        }
        catch( Throwable t2 )
        {
          throw t;
        }
      }
    }



    public static Date parseDate( String text, TimeZone timeZone, boolean withTime, boolean withSeconds, boolean fullYear, Locale locale )
    throws ParseException
    {

      String format;

      if( !withTime ){

        format = fullYear
            ? "dd-MMM-yyyy"
            : "dd-MMM-yy";
      }
      else{

        if( withSeconds ){

          // Text containing "." selects the millisecond pattern, which always uses a four-digit
          // year, whatever fullYear says.
          if( text.indexOf( '.' ) == -1 ){

            format = fullYear
            ? "dd-MMM-yyyy HH:mm:ss"
            : "dd-MMM-yy HH:mm:ss";
          }
          else{

            format = "dd-MMM-yyyy HH:mm:ss.SSS";
          }
        }
        else{

          // no seconds:

          format = fullYear
              ? "dd-MMM-yyyy HH:mm"
              : "dd-MMM-yy HH:mm";
        }
      }

      SimpleDateFormat dateFormat = new SimpleDateFormat( format, locale );

      if( timeZone != null ){

        dateFormat.setTimeZone( timeZone );
      }

      // Lenient parsing rolls out-of-range fields over instead of rejecting them.
      dateFormat.setLenient( true );

      return parseDateWithFormat( dateFormat, text, timeZone, withTime, withSeconds, fullYear );
    }


    /**
     * Parses a date with the given format, deciding from the hint (and the text) whether a
     * time part is expected.
     */
    public static Date parseDate( SimpleDateFormat defaultFormat, String dateString, TimeZone timeZone, Fuzzy withTime )
            throws ParseException
    {
        return parseDateWithFormat( defaultFormat, dateString, timeZone, hasTimeComponent( dateString, withTime ), true );
    }


    public static Date parseDateWithFormat( java.text.DateFormat format, String text, TimeZone timeZone, boolean withTime, boolean withSeconds )
throws ParseException
    {
      return parseDateWithFormat( format, text, timeZone, withTime, withSeconds, false );
    }


    /**
     * Parses a number of milliseconds, "now", "today", "epoch", a relative form such as
     * "now+5min", or else the text with the given format. A missing time part is padded with
     * midnight when a time is expected.
     */
    public static Date parseDateWithFormat( java.text.DateFormat format, String text, TimeZone timeZone, boolean withTime,
            boolean withSeconds, boolean fullYear ) throws ParseException
    {
        // Checked in this order: milliseconds, keywords, relative forms, then the format. A purely
        // numeric text is therefore never parsed as a formatted date.
        if( NumberUtils.isDecimal( text ) )          // accept milliseconds since the epoch:
        {
            return new Date( Long.parseLong( text ) );
        }
        else if( text.equalsIgnoreCase( "now" ) )
        {
            return Clock.now();
        }
        else if( text.equalsIgnoreCase( "today" ) )
        {
            // With no zone given, "today" is midnight in the JVM default zone.
            return truncateToDay( Clock.now(), timeZone == null ? TimeZone.getDefault() : timeZone );
        }
        else if( text.equalsIgnoreCase( "epoch" ) )
        {
            return new Date( 0 );
        }

        // relative forms such as "now+5min" first:
        Date d = parseDateLocaleAware( text, timeZone );
        // A relative form such as "now+5min" is returned before any padding or time-part checks.
        if( d != null ){
            return fullYear ? resolveTwoDigitYear( d ) : d;
        }

        String tsString = text;

        // Text without a space gets a midnight time appended when a time is expected, so a
        // date-only string still matches a pattern with a time. A space when no time is expected
        // is rejected, with the space as the error offset.
        if( tsString.indexOf( ' ' ) == -1 ){
            if( withTime ){
                tsString = tsString + ( withSeconds ? " 00:00:00" : " 00:00" );
            }
        }
        else if( !withTime ){
            throw new ParseException( "Unparseable date: '" + text + "': date only - unpexpected time specified.", tsString.indexOf( ' ' ) );
        }

        try {
            Date d2 = format.parse( tsString );
            if( d2 == null ){
                return null;
            }

            return fullYear ? resolveTwoDigitYear( d2 ) : d2;
        }
        catch( ParseException pe ){
            // The message is rewritten to show the whole original text. The offset refers to
            // tsString, which may include the appended time.
            throw new ParseException( "Unparseable date: '" + text + "'", pe.getErrorOffset() );
        }
    }


    /**
     * Places a year below 100 in the current century, or in the previous one if it would
     * otherwise lie after the current year.
     */
    private static Date resolveTwoDigitYear( Date d )
    {

      if( d == null )
      {
        return null;
      }

      Calendar aCal = Calendar.getInstance();
      int nowYear = aCal.get( Calendar.YEAR );
      int currentCentury = nowYear / 100;
      int yearTrunc = nowYear % 100;

      aCal.setTime( d );
      int candidate = aCal.get( Calendar.YEAR );

      // already a full year
      if( candidate >= 100 )
      {
        return d;
      }

      int beginWithYearTrunc;
      if( yearTrunc < candidate )
      {
        beginWithYearTrunc = candidate + (currentCentury - 1) * 100;
      }
      else
      {
        beginWithYearTrunc = candidate + (currentCentury * 100);
      }
      aCal.set( Calendar.YEAR, beginWithYearTrunc );
      return aCal.getTime();
    }


    /**
     * Parses a relative date with the current locale first, then falls back to English.
     * @param text, a date to parse, as a String.
     * @param timeZone, the timezone that the parsed date is to be considered within.
     * @return the parsed date, or null if the text is not a relative date.
     */
    public static Date parseDateLocaleAware( String text, TimeZone timeZone ) throws ParseException
    {
        try {
            return parseDateFixedFormat( text, timeZone, LocaleContext.getLocale() );
        }
        catch( Throwable t ){
            try {
                return parseDateFixedFormat( text, timeZone, Locale.ENGLISH );
            }
            catch( Throwable t2 ){
                throw t;
            }
        }
    }


    public static Date parseDateFixedFormat( String text, TimeZone timeZone, Locale locale ) throws ParseException
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat( "dd-MMM-yyyy HH:mm:ss", locale );
        if( timeZone != null ){

            dateFormat.setTimeZone( timeZone );
        }
        dateFormat.setLenient( true );

        return parseRelativeDate( dateFormat, text, timeZone, true, true );
    }


    /**
     * Parses a date followed by "+" or "-" and an amount with a unit (sec, min, hour, day,
     * week, month or year), e.g. "now+5min". The sign after the base date is the last "+" or
     * "-" in the text.
     * @return the shifted date, or null if the text is not of this form.
     */
    public static Date parseRelativeDate( SimpleDateFormat dateFormat, String text, TimeZone timeZone, boolean withTime, boolean withSeconds )
            throws ParseException
    {

        // Only the last sign splits the text, so "now+1day+2hour" adds two hours to the
        // recursively parsed "now+1day".
        int lastPlus = text.lastIndexOf( '+' );
        int lastMinus = text.lastIndexOf( '-' );

        if( lastPlus == -1 && lastMinus == -1 ){

            return null;
        }

        String magicNumString;
        String suffix;

        boolean adding;

        // A plain date such as "dd-MMM-yyyy" also contains "-". Its suffix is then a year number
        // with no unit, so the method returns null and normal parsing goes on.
        if( lastPlus > lastMinus ){

            magicNumString = text.substring( 0, lastPlus ).trim();
            suffix = text.substring( lastPlus + 1 ).trim().toLowerCase();
            adding = true;
        }
        else{

            magicNumString = text.substring( 0, lastMinus ).trim();
            suffix = text.substring( lastMinus + 1 ).trim().toLowerCase();
            adding = false;
        }

        // The unit is matched by suffix and removed, so "5min" leaves "5". An unknown unit or a
        // non-integer amount returns null rather than throwing.
        int timeGranularity;

        if( suffix.endsWith( "sec" )){
            timeGranularity = Calendar.SECOND;
            suffix = suffix.substring( 0, suffix.length() - 3 );
        }
        else if( suffix.endsWith( "min" )){
            timeGranularity = Calendar.MINUTE;
            suffix = suffix.substring( 0, suffix.length() - 3 );
        }
        else if( suffix.endsWith( "hour" )){
            timeGranularity = Calendar.HOUR;
            suffix = suffix.substring( 0, suffix.length() - 4 );
        }
        else if( suffix.endsWith( "day" )){
            timeGranularity = Calendar.DAY_OF_YEAR;
            suffix = suffix.substring( 0, suffix.length() - 3 );
        }
        else if( suffix.endsWith( "week" )){
            timeGranularity = Calendar.WEEK_OF_YEAR;
            suffix = suffix.substring( 0, suffix.length() - 4 );
        }
        else if( suffix.endsWith( "month" )){
            timeGranularity = Calendar.MONTH;
            suffix = suffix.substring( 0, suffix.length() - 5 );
        }
        else if( suffix.endsWith( "year" )){
            timeGranularity = Calendar.YEAR;
            suffix = suffix.substring( 0, suffix.length() - 4 );
        }
        else{
            return null;
        }

        int magicNum;
        try {
            magicNum = Integer.parseInt( suffix.trim() );
        }
        catch( Throwable t ){
            return null;
        }

        Date mainDate = parseDateWithFormat( dateFormat, magicNumString, timeZone, withTime, withSeconds );

        if( mainDate == null ){
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime( mainDate );

        if( adding ){
            cal.add( timeGranularity, magicNum );
        }
        else{
            cal.add( timeGranularity, -magicNum );
        }

        return new Date( cal.getTimeInMillis() );
    }


    /**
     * Matches a time of the form h:m:s.
     */
    private static Pattern timePattern = Pattern.compile("[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}");


    /**
     * A current Date in the current locale's text form.
     * @param withMilliSeconds Whether the current time is to be rendered with millisecond-accuracy.
     * @return A textual render of the current time.
     */
    public static String now( boolean withMilliSeconds )
    {
        return formatDate( Clock.now(), withMilliSeconds );
    }


    public static String format( Date date )
    {
        return formatDate( date, false );
    }


    public static String formatDate( Date date, boolean withMilliSeconds )
    {
        if( date == null )
        {
            return null;
        }
        SimpleDateFormat df;
        if( withMilliSeconds )
        {
            df = new SimpleDateFormat( "dd-MMM-yyyy HH:mm:ss.SSS",
                                       LocaleContext.getLocale() );
        }
        else
        {
            df = new SimpleDateFormat( "dd-MMM-yyyy HH:mm:ss",
                                       LocaleContext.getLocale() );
        }
        return df.format( date );
    }


    /**
     * Determine the time-zone's raw offset from GMT.
     * <p>
     * @return a float, being the number of hours that this time-zone is ahead of Greenwich Mean
     *         Time, without daylight saving.
     */
    public static float getOffsetHours( TimeZone timeZone )
    {
        // 3.6E06 is the number of milliseconds in an hour. For example, a raw offset of 19,800,000
        // ms gives 5.5.
        return timeZone.getRawOffset() / 3.6E06F;
    }


    /**
     * @return true if daylight saving time is in effect now in the given time-zone.
     */
    public static boolean isDaylightTime( TimeZone f_timeZone )
    {
        if( f_timeZone.inDaylightTime( Clock.now() ) )
        {
            return true;
        }
        return false;
    }


    public static final Comparator comparator = new DateComparator();


    /**
     * Zeroes the time fields in the given zone, so the result is that zone's midnight, not UTC
     * midnight.
     */
    public static Date truncateToDay( Date date, TimeZone timeZone )
    {
        Calendar cal = Calendar.getInstance( timeZone );
        cal.setTime( date );
        cal.set( Calendar.HOUR_OF_DAY, 0 );
        cal.set( Calendar.MINUTE, 0 );
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0 );
        return cal.getTime();
    }
}

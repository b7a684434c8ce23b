package app.upload;

import arc.dtype.Fuzzy;
import arc.utils.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents the data type for <i>date</i> objects. Strings 
 * conforming to the  TIME_FORMAT_HELP and DATE_FORMAT_HELP formats are converted
 * to <code>java.util.Date</code> objects.
 * 
 */
public class DateType extends DataType 
{ public static final DateType NO_FUZZY_INSTANCE = createDateOnly();
  /**
   * Static fields initialise in source order, so these instances are built before the help strings
   * and UTC_ZONE. Constructors must not use those fields.
   */
  public static final DateType BASIC_INSTANCE = new DateType();
  public static final DateType FUZZY_TIME_INSTANCE = createDateTime();
  /**
   * This is the same object as BASIC_INSTANCE, not a separate one.
   */
  public static final DateType DEFAULT_INSTANCE = BASIC_INSTANCE;
    
  /** 
   * The format for entering values in this data type when the time is included.
   */
  public final static String TIME_FORMAT_HELP = "Date in the format 'DD-MMM-YYYY' or 'DD-MMM-YYYY HH:MM:SS' with a 24 hour clock. The time is optional. Dates use the proleptic Gregorian and Julian calendar. Dates also support miliseconds from epoch as a long integer and the symbolic values: ['now' is current time, 'today' is current date, 'epoch' is the origin of time values ("+epochString()+")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: [sec,min,hour,day,week,month,year]"; 
  
  /** 
   * The format for entering dates that do not have time fields. 
   */
  public final static String DATE_FORMAT_HELP = "Date in the format 'DD-MMM-YYYY'. Dates use the proleptic Gregorian and Julian calendar. Dates also support miliseconds from epoch as a long integer and the symbolic values: ['now' is current time, 'today' is current date, 'epoch' is the origin of date values ("+formatDay(new Date(0L))+")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: [sec,min,hour,day,week,month,year]"; 

  /** 
   * The Java zone object for UTC.
   */
  private static TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
  
  /**
   * If this date type represents the fuzzy time or just the date 
   * (without the time). By default this has <code>YES</code>.
   */
  private Fuzzy fuzzy;

  /**
   * Seconds are shown by default and milliseconds are not; includeMillis only takes effect when
   * includeSeconds is true.
   */
  private boolean includeSeconds = true;

  private boolean includeMillis = false;
  
  // the human age support
  private boolean humanAge;
  
  /** 
   * The zone for this date type or null if not set. 
   */
  private TimeZone zone;
  
  /********************************* Constructor Methods ******************************/
  /** 
   * Constructs a Date data type.
   */  
  public DateType() {
    // The default type includes the time (Fuzzy.YES).
    this(Fuzzy.YES);
  }
  
  /**
   * Constructs a Date type by indicating whether this is a fuzzy
   * date type.
   */
  public DateType(Fuzzy fuzzy) {
    this.fuzzy = fuzzy;
  }
  
  /**
   * Specifies if this Date Type captures the fuzzy dates (including
   * the time).
   */
  public void setFuzzy(boolean fuzzy) {
    this.fuzzy = Fuzzy.booleanValue(fuzzy);
  }
  
  /** 
   * Returns TRUE if this time format includes seconds. 
   */
  public boolean getIncludeSeconds() {
    return includeSeconds;
  }

  /** 
   * If the time format includes milliseconds. By default these are not 
   * included.
   */
  public boolean getIncludeMillis() {
    return includeMillis;
  }
  
  public void setIncludeMillis(boolean includeMillis) {
    this.includeMillis = includeMillis;
  }
  
  @Override
  public boolean sameAs(DataType dt) {
    if (super.sameAs(dt) == false) 
      return false;
    DateType dt2 = (DateType) dt;
    // Only fuzzy, seconds and millis are compared; zone and humanAge are not.
    if (fuzzy.equals(dt2.fuzzy) == false)
      return false;
    if (includeSeconds != dt2.getIncludeSeconds())
      return false;
    if (includeMillis != dt2.getIncludeMillis())
      return false;
    return true;
  }
  
  /**
   * Returns <code>true</code> if the value can be converted to a <code>
   * java.util.Date</code> object and <code>false</code> otherwise.
   */
  @Override
  public boolean isValid(String value) {
    // Any failure, runtime errors included, counts as invalid rather than propagating.
    if (value == null) return false;
    try {
      Date date = (Date) coerce(value);
      return (date != null);
    } catch (Throwable t) {
      return false;
    }
  } 
  
  /**
   * The <code>coerce</code> returns a <code>java.util.Date</code> object for the
   * date in the string.
   * 
   * @param o
   *          The string to coerce
   * @return The <code>Date</code> object that is represented
   *          by the string.
   * @throws ParseException
   *           If the string cannot be parsed into a date.
   */
  @Override
  public Object coerce(Object o) throws ParseException {
    return coerce(o, null);
  }
  
  /** 
   * Returns the zone of this date type or the default zone if it is not set.
   */
  public TimeZone getZone() {
    // The JVM default is read on every call when no zone is set, so later changes to it take
    // effect.
    if (zone == null)
      return TimeZone.getDefault();
    else
      return zone;
  }
  
  /**
   * Coerces the string or other value into a date object. If the string is
   * a long integer it represents the milliseconds from the "epoch" time. 
   * Otherwise the string is parsed in the zone of this date type, using the
   * given format if one is specified.
   * 
   * @param  o         The value to coerce
   * @param  format    The date format pattern or null
   * @return           The coerced value
   * @throws ParseException
   *              Throws a ParseException if the string cannot be parsed
   *              into a date
   */
  @Override
  public Object coerce(Object o, String format) throws ParseException {
    // A Date is returned unchanged; neither zone nor fuzzy is applied.
    if (o instanceof Date)
      return o;
    String string = o.toString();
    // Strings accepted here are taken as milliseconds since the epoch, so "86400000" is one day
    // after it. A value too large for a long throws NumberFormatException from parseLong, not
    // ParseException.
    if (NumberUtils.isInteger(string)) {
      try {
        // interpret this as a long integer of milliseconds since the "epoch"
        long lval = Long.parseLong(string);
        return new Date(lval);
      } catch (Throwable t) {
        throw t;
      }
    }

    if (format == null) {
      return parseDate(string, getZone(), fuzzy, includeSeconds, humanAge);
    } else {
      String f = format;
      // The pattern is tried first in the context locale, then in English. If both fail, the first
      // error is thrown.
      SimpleDateFormat format_obj = new SimpleDateFormat(f, LocaleContext.getLocale());
      try {
        return parseDate(format_obj, string, getZone(), fuzzy);
      } catch (Throwable t) {
        try {
          // we should fallback to the ENGLISH locale
          format_obj = new SimpleDateFormat(f, Locale.ENGLISH);
          return parseDate(format_obj, string, getZone(), fuzzy);
        } catch (Throwable t2) {
          // throw the first exception
          throw t;
        }
      }
    }
  }

  /**
   * This function is used to normalize a value for storage. The symbolic
   * values and parsable dates are formatted with the format of this date
   * type; any other string is returned unchanged.
   * 
   * @return The normalized string.
   */
  @Override
  public String normalize(String string) throws ParseException {
    // Null passes through. "now", "today" and "epoch" are matched ignoring case.
    if (string == null) return string;
    // "now" uses this type's own pattern. The formats below carry no zone, so they render in the
    // JVM default zone rather than in zone.
    if (string.equalsIgnoreCase("now"))
      return buildFormat().format(Clock.now());
    // "today" always uses the day-only pattern, whatever fuzzy is set to.
    if (string.equalsIgnoreCase("today")) {
      return new SimpleDateFormat("dd-MMM-yyyy", LocaleContext.getLocale()).format(Clock.now());
    }
    if (string.equalsIgnoreCase("epoch")) {
      return epochString();
    }
    // Text that gives null here is returned unchanged rather than rejected.
    Date date = DateTime.parseDateLocaleAware(string, null);
    if (date != null) {
      return buildFormat().format(date);
    } else
      return string;
  }
  
  /**
   * Builds the format for parsing the various date formats in a message.
   * Uses the correct includeSeconds and includeMillis attributes. If this
   * is a basic date then we just do the date format.
   */
  private SimpleDateFormat buildFormat() {
    // Patterns: fuzzy with seconds and millis gives "dd-MMM-yyyy HH:mm:ss.SSS", without millis
    // "HH:mm:ss", without seconds "HH:mm"; not fuzzy gives the day only.
    String fstring;
    if (fuzzy.yes()) {
      if (includeSeconds) {
        if (includeMillis)
          fstring = "dd-MMM-yyyy HH:mm:ss.SSS";
        else
          fstring = "dd-MMM-yyyy HH:mm:ss";
      } else {
        fstring = "dd-MMM-yyyy HH:mm";
      }
    } else
      fstring = "dd-MMM-yyyy";
    return new SimpleDateFormat(fstring, LocaleContext.getLocale());
  }
  
  /**
   * This returns the epoch as a string in the local time (useful for
   * error messages).
   */
  public static String epochString() {
    // The text depends on the JVM default zone, because epoch 0 falls on different local times.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleContext.getLocale());
    return sdf.format(new Date(0L));
  }
  
  /** 
   * Returns the date in the specified string in the default zone.
   *
   * @param date     The date string to parse
   * @return         The date denoted by the specified string
   * @throws ParseException 
   *              Throws this exception if the specified string is not 
   *              a valid date.
   */
  public static Date parseDate(String date) throws ParseException {
    return parseDate(date, TimeZone.getDefault());
  } 
  
  /**
   * Returns the date in the local (default zone), see {@link #parseDate(String)} 
   * for details.
   * 
   * @param date
   *          The date string to parse
   * @return Returns the date in the local time zone.
   * @throws ParseException
   *           Throws this exception if the specified string is not a valid date.
   */
  public static Date parseDateLocal(String date) throws ParseException {
    // Same result as parseDate(String); both use the JVM default zone.
    return parseDate(date, TimeZone.getDefault());
  }

  /**
   * Returns the date in the specified string using the given time zone. 
   * See {@link DateTime} for full details.
   *
   * @param date     The date string to parse
   * @param zone     The time zone of the date
   * @return         The date denoted by the specified string
   * @throws ParseException 
   *              Throws this exception if the specified string is not 
   *              a valid date.
   */
  public static Date parseDate(String date, TimeZone zone) throws ParseException {
    return DateTime.parseDate(date, zone);
  }
  
  /**
   * Used by coerce when no pattern is given; this passes the type's fuzzy, seconds and human-age
   * settings.
   */
  public static Date parseDate(String date, TimeZone zone, Fuzzy fuzzy, boolean includeSeconds, boolean humanAge) throws ParseException {
    return DateTime.parseDate(date, zone, fuzzy, includeSeconds, humanAge);
  }

  public static Date parseDate(SimpleDateFormat sdf, String date, TimeZone zone, Fuzzy fuzzy) throws ParseException {
    return DateTime.parseDate(sdf, date, zone, fuzzy);
  }
  
  /**
   * Returns a long description of this data type.
   * 
   * @return A description suitable for use by humans.
   */
  @Override
  public String describe() {
    // return the string describing the data type
    switch (fuzzy) {
    // MAYBE and UNKNOWN are described like YES, as including a time.
    case YES:
    case MAYBE:
    case UNKNOWN:
      return TIME_FORMAT_HELP;
    case NO:
      return DATE_FORMAT_HELP;
    }
    return DATE_FORMAT_HELP; // should not get here - just satisfies the compiler
  } 

  /**
   * The numeric type code for this data type.
   */
  @Override
  public int getTypeId() {
    return 4;
  }
  
  /**
   * The name of this data type.
   */
  @Override
  public String getTypeName() {
    return dateTypeName();
  }

  /** The name of the date data type */
  public static String dateTypeName() {
    return "date";
  }
  
  /**
   * Load this data type from information in the specified xml document 
   * element.
   *
   * @param  doc  The dtype xml element information for this type
   * @param  ns   Any namespaces in context for this type
   */
  @Override
  public void load(XmlElement doc, LoadContext ns) {
    // get the fuzzy option
    fuzzy = Fuzzy.booleanValue(doc.booleanValue(DataType.restrictionPath(dateTypeName(), "time"), true));
    // When the element is absent: time defaults to true, seconds to true, millis to false,
    // human-age to false.
    includeSeconds = doc.booleanValue(DataType.restrictionPath(dateTypeName(), "time-include-seconds"), true);
    includeMillis = doc.booleanValue(DataType.restrictionPath(dateTypeName(), "time-include-milliseconds"), false);
    // Float.MAX_VALUE marks "not given". In that case the zone keeps any value it already had
    // instead of being cleared.
    float zoneOffset = doc.floatValue(DataType.restrictionPath(dateTypeName(), "time-zone-offset"), Float.MAX_VALUE);
    if (zoneOffset != Float.MAX_VALUE)
      zone = TimeZoneContext.zoneForOffset(zoneOffset);
    humanAge = doc.booleanValue(DataType.restrictionPath(dateTypeName(), "human-age"), false);
  }
  
  /**
   * Formats a string from the current date.
   * 
   * @return The formatted date string using the default format specification.
   */
  public static String nowString() {
    // Uses the JVM default zone, without milliseconds.
    return formatDateTime(Clock.now());
  }

  /**
   * Format the date as a string using the default format but without the
   * milliseconds from the time field.
   * 
   * @param date
   *          The date to format as a string
   * @return The string representation of the date or null if the date is null.
   */
  public static String formatDateTime(Date date) {
    return formatDateTime(date, false);
  }

  /**
   * Format the date as a string with optional milliseconds from the time field. 
   *
   * @param date     The date to format as a string
   * @return         The string representation of the date or null if the
   *                 date is null.
   */
  public static String formatDateTime(Date date, boolean includeMillis) {
    return formatDateTime(date, includeMillis, LocaleContext.getLocale());
  }

  /**
   * A null locale falls back to the context locale.
   */
  public static String formatDateTime(Date date, boolean includeMillis, Locale l) {
    if (date == null) return null;
    if (l == null)
      l = LocaleContext.getLocale();
    if (includeMillis) {
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", l);
      return formatDate(sdf, date);
    } else {
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", l);
      return formatDate(sdf, date);
    }
  }

  /**
   * Format the date as a string using the default format but without the
   * seconds from the time field.
   * 
   * @param date
   *          The date to format as a string
   * @return The string representation of the date or null if the date is null.
   */
  public static String formatToMinutes(Date date, TimeZone zone) {
    // A null zone leaves the format in the JVM default zone.
    if (date == null) return null;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", LocaleContext.getLocale());
    if (zone != null)
      sdf.setTimeZone(zone);
    return formatDate(sdf, date);
  }

  /**
   * Format the date as a string using the date format.
   * 
   * @param date
   *          The date to format as a string
   * @return The string representation of the date using the given format
   */
  public static String formatDate(DateFormat format, Date date) {
    return format.format(date);
  }
  
  /**
   * Format the date as a string with optional milliseconds from the time field 
   * in the given zone.
   *
   * @param date     The date to format as a string
   * @return         The string representation of the date or null if the
   *                 date is null.
   */
  public static String formatDateTime(Date date, TimeZone zone, boolean includeMillis) {
    DateFormat format = null;
    if (date == null) return null;
    if (includeMillis)
      format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", LocaleContext.getLocale());
    else
      format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleContext.getLocale());
    if (zone != null)
      format.setTimeZone(zone);
    return format.format(date);
  }

  public static String formatDay(Date date) {
    if (date == null) return null;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", LocaleContext.getLocale());
    return formatDay(sdf, date);
  }

  /**
   * Format the date string with just the date and without time fields
   * in the given zone.
   *
   * @param date     The date to format as a string
   * @return         The string representation of the day
   */
  public static String formatDay(Date date, TimeZone zone) {
    if (date == null) return null;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", LocaleContext.getLocale());
    // The zone is always applied here, unlike formatToMinutes, which skips a null zone.
    sdf.setTimeZone(zone);
    return sdf.format(date);
  }

  public static String formatDay(DateFormat df, Date date) {
    if (date == null) return null;
    return df.format(date);
  }

  /**
   * If the value is a date object, it returns the string representation
   * in the correct format. The zone of this date type is used, or the zone
   * of the current context if none is set.
   *
   * @param  o  The date object
   * @return    The formatted date or, if the value is a string, that string.
   */
  @Override
  public String format(Object o) {
    // Strings pass through unchanged; any other value that is not a Date throws
    // ClassCastException.
    if (o instanceof String) {
      return (String) o;
    } else {
      DateFormat format = null;
      Date date = (Date) o;
      // The type's own zone wins; otherwise the context zone is used.
      TimeZone zone = this.zone != null ? this.zone : TimeZoneContext.getZone();
      if (date instanceof FormattedDate) {
        FormattedDate fd = (FormattedDate) date;
        // Milliseconds are included only when the type is fuzzy and includes seconds.
        boolean withmillis = (fuzzy.yes() && includeSeconds ? includeMillis : false);
        return fd.format(zone, withmillis);
      } else if (fuzzy.yes()) {
        if (includeSeconds) {
          // These formats are built without a locale, so month names follow the JVM default locale
          // rather than LocaleContext.
          if (includeMillis)
            format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
          else
            format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        } else {
          format = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        }
        if (zone != null)
          format.setTimeZone(zone);
        return formatDate(format,date);
      } else {
        format = new SimpleDateFormat("dd-MMM-yyyy");
        if (zone != null)
          format.setTimeZone(zone);
        return formatDay(format, date);
      }
    }
  }
  
  /**
   * Lists some display-values for the date object and returns those in some
   * string format. If the zone is not known for this date then it will return 
   * null.
   * 
   * @param o
   *          The value to get the readable form
   * @return The string form of the various display elements
   */
  @Override
  public String[] listValues(Object o) {
    // know the zone for this attribute - if know then we can display this element
    if (zone == null) return null;
    // millis stays null when the value is not a Date. The array holds three name/value pairs, six
    // entries in all.
    String millis = null;
    if (o instanceof Date)
      millis = String.valueOf(((Date) o).getTime());
    return new String[]{
        "millisec", millis, 
        "gmt-offset", String.valueOf(DateTime.getOffsetHours(zone)),
        "dst", Boolean.toString(DateTime.isDaylightTime(zone))
    };
  }

  @Override
  public DataType copy() {
    // The copy has default settings; fuzzy, zone, seconds, millis and human-age are not carried
    // over.
    return new DateType();
  }
  
  private static DateType createDateOnly() {
    DateType dt = new DateType();
    // Day-only type: formats and describes without a time.
    dt.setFuzzy(false);
    return dt;
  }

  private static DateType createDateTime() {
    DateType dt = new DateType();
    dt.setFuzzy(true);
    // Includes the time down to milliseconds.
    dt.setIncludeMillis(true);
    return dt;
  }
  
  @Override
  public Class getValueClass() {
    return Date.class;
  }
}
